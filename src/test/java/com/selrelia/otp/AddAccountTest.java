/*
 * Drives the add-account screens end to end. Each test builds the activities itself and, where one
 * screen starts another for a result, hands that result back by hand with receiveResult. Portal
 * replies arrive asynchronously, so every step after a click waits with await until the expected
 * view, toast or started intent shows up. The helpers keep the order the screens need: type the
 * fields first, then click, then wait.
 */
package com.selrelia.otp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.facebook.login.LoginManager;
import com.selrelia.otp.activities.HomeActivity;
import com.selrelia.otp.activities.LoginActivity;
import com.selrelia.otp.activities.OtpAuthenticationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The add-account chain: home, login (password, captcha or Facebook), OTP, and back. The test
 * plays the host's part: it starts each activity that the app asks for and hands its result back.
 */
public class AddAccountTest extends AppTest {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The intent of the next activity that the screen starts for a result, once it does. */
    private static ShadowActivity.IntentForResult awaitStarted(Activity activity) throws InterruptedException {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The one-element array lets the lambda hand out the intent it polled.
        // getNextStartedActivityForResult consumes the entry, so a second call returns the next
        // start, not this one.
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        return started[0];
    }

    private static void awaitToast(String text) throws InterruptedException {
        // Only the latest toast counts, so an earlier toast with the same text also satisfies this
        // unless ShadowToast was reset.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static LoginActivity openLogin() {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // are ready to use.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void submit(LoginActivity login, String username, String password) {
        type(login, R.id.et_account, username);
        type(login, R.id.et_password, password);
        // No waiting here: the callers either assert a check the screen makes at once or await the
        // portal's reply themselves.
        click(login, R.id.tv_login);
    }

    /** Logs in and returns the intent of the OTP screen that the login opens. */
    private static Intent login(LoginActivity login, String username, String password) throws InterruptedException {
        submit(login, username, password);
        Intent toOtp = awaitStarted(login).intent;
        // Fails early if the login opened some other screen, before the intent is used to build
        // the OTP activity.
        assertEquals(OtpAuthenticationActivity.class.getName(), toOtp.getComponent().getClassName());
        return toOtp;
    }

    private static OtpAuthenticationActivity openOtp(Intent toOtp) {
        return Robolectric.buildActivity(OtpAuthenticationActivity.class, toOtp).setup().get();
    }

    private static Bitmap captcha(LoginActivity login) {
        BitmapDrawable picture = (BitmapDrawable) ((ImageView) login.findViewById(R.id.iv_captcha)).getDrawable();
        // The view has no drawable until the first captcha arrives, so this returns null until
        // then. The cast assumes the captcha is shown as a BitmapDrawable.
        return picture == null ? null : picture.getBitmap();
    }

    @Test
    public void accountAddedThroughLoginAndOtpAppearsOnTheHomeList() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.rcv_account_list);
        // Waits until the first load has finished, empty, so the later reload is what brings the
        // new row.
        await(() -> home.findViewById(R.id.lnl_empty).getVisibility() == View.VISIBLE);

        shadowOf(home).clickMenuItem(R.id.action_add_account);
        // Read at once: choosing the menu item starts the login screen without waiting on the
        // network.
        Intent toLogin = shadowOf(home).getNextStartedActivityForResult().intent;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        Intent toOtp = login(login, "hungnv", "matkhau1");
        OtpAuthenticationActivity otp = openOtp(toOtp);

        click(otp, R.id.tv_get_otp);
        awaitToast("Mã OTP đã được gửi tới tài khoản hungnv");
        // The portal records the code it sends, so the test types exactly what a user would have
        // received.
        type(otp, R.id.et_input_otp, portal.lastOtp());
        click(otp, R.id.tv_authen);
        await(otp::isFinishing);
        assertTrue(shadowOf(otp).getResultIntent().getBooleanExtra("LOGIN_SUCCESS_RESULT", false));

        // Without this hand-over the login screen never learns that the OTP step succeeded. It
        // finishes as soon as it gets the result, with no wait.
        shadowOf(login).receiveResult(toOtp, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());
        assertTrue(login.isFinishing());
        // The login's result reaches home the same way, and home then reloads its list from the
        // portal.
        shadowOf(home).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        await(() -> list.getChildCount() == 1);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void loginNeedsBothFieldsAndShowsThePortalsFailure() throws Exception {
        LoginActivity login = openLogin();
        // A password of only spaces counts as missing: the toast shows at once and nothing is
        // sent.
        submit(login, "hungnv", "   ");
        assertEquals(login.getString(R.string.require_input), ShadowToast.getTextOfLatestToast());

        submit(login, "nobody", "matkhau1");
        await(() -> login.findViewById(R.id.tv_noti_msg).getVisibility() == View.VISIBLE);
        assertEquals("Tài khoản không tồn tại", text(login, R.id.tv_noti_msg));
        // An unknown account shows the portal's message but no captcha row, and no OTP screen is
        // started.
        assertEquals(View.INVISIBLE, login.findViewById(R.id.rll_otp_code).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivityForResult());
    }

    @Test
    public void wrongPasswordBringsACaptchaThatTheNextLoginMustCarry() throws Exception {
        LoginActivity login = openLogin();
        submit(login, "hungnv", "sai");
        // A wrong password makes the screen fetch a captcha. The test waits for its picture, 120
        // pixels wide.
        await(() -> captcha(login) != null);
        assertEquals("Mật khẩu không đúng", text(login, R.id.tv_noti_msg));
        assertEquals(View.VISIBLE, login.findViewById(R.id.rll_otp_code).getVisibility());
        assertEquals(120, captcha(login).getWidth());

        Bitmap first = captcha(login);
        String firstText = portal.lastCaptcha();
        click(login, R.id.iv_refresh);
        // Compared by identity: a refreshed captcha is a new Bitmap object, and the portal's
        // recorded text changes with it.
        await(() -> captcha(login) != first);
        assertNotEquals(firstText, portal.lastCaptcha());
        assertEquals(View.GONE, login.findViewById(R.id.pbg_load_captcha).getVisibility());

        submit(login, "hungnv", "matkhau1");
        // Once the captcha row is shown, a login with an empty captcha field is refused on the
        // spot.
        assertEquals(login.getString(R.string.txt_captcha_value_empty), ShadowToast.getTextOfLatestToast());

        // The captcha text from before the refresh is now stale, so the portal rejects it.
        type(login, R.id.et_captcha_code, firstText);
        click(login, R.id.tv_login);
        await(() -> "Mã captcha không đúng".equals(text(login, R.id.tv_noti_msg)));
        // Waits for the captcha loader to be hidden, so lastCaptcha below is read only after any
        // captcha fetch has ended.
        await(() -> login.findViewById(R.id.pbg_load_captcha).getVisibility() == View.GONE);

        type(login, R.id.et_captcha_code, portal.lastCaptcha());
        // A login that passes carries the portal's session id to the OTP screen in the SESSION_ID
        // extra.
        assertNotNull(login(login, "hungnv", "matkhau1").getStringExtra("SESSION_ID"));
    }

    @Test
    public void facebookLoginSendsItsUserIdAndOpensTheOtpScreen() throws Exception {
        LoginActivity login = openLogin();
        click(login, R.id.rll_login_facebook);
        // While the Facebook screen is open, the password login button is disabled.
        assertFalse(login.findViewById(R.id.tv_login).isEnabled());
        ShadowActivity.IntentForResult facebook = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, facebook.intent.getAction());

        // The test returns the Facebook screen's result itself; the user id in it is sent to the
        // portal in place of a password.
        shadowOf(login).receiveResult(facebook.intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_USER_ID, MINH_FACEBOOK_ID));
        Intent toOtp = awaitStarted(login).intent;
        assertNotNull(toOtp.getStringExtra("SESSION_ID"));
        // The account field then shows the Facebook user id, and the login button is enabled
        // again.
        assertEquals(MINH_FACEBOOK_ID, text(login, R.id.et_account));
        assertTrue(login.findViewById(R.id.tv_login).isEnabled());
    }

    @Test
    public void facebookCancelAndErrorShowTheirMessage() throws Exception {
        LoginActivity login = openLogin();
        click(login, R.id.rll_login_facebook);
        Intent facebook = shadowOf(login).getNextStartedActivityForResult().intent;
        // A cancel with no data shows the cancel message and enables the Facebook button again,
        // which the second click below relies on.
        shadowOf(login).receiveResult(facebook, Activity.RESULT_CANCELED, null);
        assertEquals("Facebook Cancel", text(login, R.id.tv_noti_msg));
        assertTrue(login.findViewById(R.id.rll_login_facebook).isEnabled());

        click(login, R.id.rll_login_facebook);
        facebook = shadowOf(login).getNextStartedActivityForResult().intent;
        // A cancel that carries EXTRA_ERROR counts as an error and shows a different message from
        // a plain cancel.
        shadowOf(login).receiveResult(facebook, Activity.RESULT_CANCELED,
                new Intent().putExtra(LoginManager.EXTRA_ERROR, "network"));
        assertEquals("Facebook Error", text(login, R.id.tv_noti_msg));
    }

    @Test
    public void upArrowClosesAndBackgroundTapHidesTheKeyboard() throws Exception {
        LoginActivity login = openLogin();
        InputMethodManager keyboard = login.getSystemService(InputMethodManager.class);
        View account = login.findViewById(R.id.et_account);
        account.requestFocus();
        keyboard.showSoftInput(account, 0);
        // A tap on the background container hides the soft keyboard.
        click(login, R.id.lnl_container);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        shadowOf(login).clickMenuItem(android.R.id.home);
        assertTrue(login.isFinishing());

        // Any session id is enough to open the OTP screen; up then finishes it with
        // RESULT_CANCELED.
        OtpAuthenticationActivity otp = openOtp(new Intent().putExtra("SESSION_ID", "s"));
        shadowOf(otp).clickMenuItem(android.R.id.home);
        assertTrue(otp.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(otp).getResultCode());
    }

    @Test
    public void otpScreenChecksInputAndShowsWrongCode() throws Exception {
        OtpAuthenticationActivity otp = openOtp(login(openLogin(), "lantt", "matkhau2"));
        // An empty code is refused with a toast before anything is sent.
        click(otp, R.id.tv_authen);
        assertEquals(otp.getString(R.string.require_input), ShadowToast.getTextOfLatestToast());

        click(otp, R.id.tv_get_otp);
        awaitToast("Mã OTP đã được gửi tới tài khoản lantt");
        // Types a six-digit code that differs from the one sent: if the portal sent "000000" this
        // types "111111", otherwise "000000".
        type(otp, R.id.et_input_otp, portal.lastOtp().equals("000000") ? "111111" : "000000");
        click(otp, R.id.tv_authen);
        await(() -> otp.findViewById(R.id.tv_noti_msg).getVisibility() == View.VISIBLE);
        assertEquals("Mã OTP không đúng", text(otp, R.id.tv_noti_msg));
        // A wrong code shows the portal's message and keeps the screen open for another try.
        assertFalse(otp.isFinishing());
    }

    @Test
    public void unknownSessionShowsItsErrorAndClosesOnValidate() throws Exception {
        // The portal does not know this session, so both requesting and checking a code fail.
        OtpAuthenticationActivity otp = openOtp(new Intent().putExtra("SESSION_ID", "old-session"));
        click(otp, R.id.tv_get_otp);
        await(() -> otp.findViewById(R.id.tv_noti_msg).getVisibility() == View.VISIBLE);
        assertEquals("Phiên đăng nhập đã hết hạn", text(otp, R.id.tv_noti_msg));
        // The loader is hidden again after the failure, so the screen does not stay blocked.
        assertEquals(View.GONE, otp.findViewById(R.id.rll_loading).getVisibility());

        type(otp, R.id.et_input_otp, "123456");
        click(otp, R.id.tv_authen);
        // On a failed validate for an unknown session the screen closes with its message as a
        // toast and a cancelled result.
        await(otp::isFinishing);
        assertEquals("Phiên đăng nhập đã hết hạn", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(otp).getResultCode());
    }

    @Test
    public void offlineLoginAndOtpShowCheckInternetAndSendNothing() throws Exception {
        LoginActivity login = openLogin();
        // Both screens are built before going offline; only the clicks below are meant to hit the
        // offline check.
        OtpAuthenticationActivity otp = openOtp(new Intent().putExtra("SESSION_ID", "s"));
        goOffline();
        String checkInternet = login.getString(R.string.check_internet);
        type(login, R.id.et_account, "hungnv");
        type(login, R.id.et_password, "matkhau1");
        type(otp, R.id.et_input_otp, "123456");
        for (int id : new int[]{R.id.tv_login, R.id.rll_login_facebook, R.id.iv_refresh}) {
            // Cleared before each click, so every assertion sees the toast of that click and not
            // one left from the click before it.
            ShadowToast.reset();
            click(login, id);
            assertEquals(checkInternet, ShadowToast.getTextOfLatestToast());
        }
        for (int id : new int[]{R.id.tv_get_otp, R.id.tv_authen}) {
            ShadowToast.reset();
            click(otp, id);
            assertEquals(checkInternet, ShadowToast.getTextOfLatestToast());
        }
        // Gives any request that did leak out time to be answered, so the checks below would catch
        // it.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivityForResult());
        assertNull(portal.lastOtp());
        assertFalse(otp.isFinishing());
    }
}
