/*
 * Tests the home list against the portal: loading, the empty and error layouts, the per-row
 * countdown, the three reload paths, copying a code and unlinking an account. Each test links
 * accounts in the portal before launch, or between reloads, then waits for the list to show them.
 * Time is moved with idleFor, which advances the main looper's clock without real waiting.
 */
package com.selrelia.otp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selrelia.otp.activities.HomeActivity;
import com.selrelia.otp.adapters.AccountAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import portal.PortalStandIn;

public class HomeActivityTest extends AppTest {

    private HomeActivity home;
    private RecyclerView list;

    /** Starts the app as the launcher does, through the manifest's launcher intent. */
    private void launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.selrelia.otp");
        // Checks that the manifest's launcher entry resolves to the home screen before building
        // it.
        assertEquals(HomeActivity.class.getName(), launcher.getComponent().getClassName());
        home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        list = home.findViewById(R.id.rcv_account_list);
    }

    private String row(int position, int id) {
        // getChildAt counts only the row views that are laid out, so a position beyond the screen
        // has no view.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    /** The swipe's end: SwipeRefreshLayout calls its listener once the spinner was pulled down. */
    private void swipeDown() throws Exception {
        // The refresh listener is private, so it is read by reflection and called as a finished
        // swipe would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(home.findViewById(R.id.swipe_container))).onRefresh();
    }

    @Test
    public void listShowsEachLinkedAccountWithItsCodeCountingDown() throws Exception {
        portal.link(deviceId, HUNG);
        portal.link(deviceId, LAN);
        // The portal's codes change every 30 s of real time: start with 5 to 29 s of a code left,
        // so the two seconds counted below stay within one code.
        long intoCode;
        // Example: at 12,345 ms into a 30,000 ms period, 17.655 s remain, so the loop ends. At
        // 26,000 ms only 4 s remain, so it keeps sleeping.
        while ((intoCode = System.currentTimeMillis() % PortalStandIn.CODE_PERIOD_MS) < 1_000
                || intoCode > PortalStandIn.CODE_PERIOD_MS - 5_000) {
            Thread.sleep(100);
        }
        launch();
        await(() -> list.getChildCount() == 2);

        assertEquals("Nguyễn Văn Hùng", row(0, R.id.tv_nick_name));
        assertEquals("Trần Thị Lan", row(1, R.id.tv_nick_name));
        assertTrue(row(0, R.id.tv_otp_code).matches("\\d{6}"));
        int seconds = Integer.parseInt(row(0, R.id.tv_expiration_time));
        // The row shows whole seconds left. The wait above keeps it at least 2, so it does not
        // reach zero during the 2 s below.
        assertTrue(seconds >= 2 && seconds < 30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The countdown runs on the main looper's clock, so advancing it by 2 s lowers the shown
        // seconds by exactly 2.
        assertEquals(seconds - 2, Integer.parseInt(row(0, R.id.tv_expiration_time)));
        assertEquals(View.GONE, home.findViewById(R.id.lnl_loading).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.lnl_empty).getVisibility());
    }

    @Test
    public void emptyLayoutShowsWhenNoAccountIsLinked() throws Exception {
        launch();
        await(() -> home.findViewById(R.id.lnl_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void failedLoadShowsTheErrorText() throws Exception {
        portal.stop();
        launch();
        await(() -> home.findViewById(R.id.tv_error_msg).getVisibility() == View.VISIBLE);
        assertEquals("Lỗi hệ thống. Vui lòng thử lại", text(home, R.id.tv_error_msg));
    }

    @Test
    public void menuSwipeAndCountdownEndReloadTheList() throws Exception {
        portal.link(deviceId, HUNG);
        launch();
        await(() -> list.getChildCount() == 1);

        portal.link(deviceId, LAN);
        shadowOf(home).clickMenuItem(R.id.action_refresh);
        // The refresh menu item reloads the list from the portal, which now has the second
        // account.
        await(() -> list.getChildCount() == 2);

        portal.link(deviceId, MINH);
        swipeDown();
        await(() -> list.getChildCount() == 3);

        portal.link(deviceId, THU);
        // 31 s is longer than any code's remaining time, so every countdown reaches zero, and that
        // ending triggers another reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // Only three rows fit on the screen: the fourth is read from the list the adapter shows.
        await(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("Võ Thị Thu", ((AccountAdapter) list.getAdapter()).getAccountDtos().get(3).getDisplayName());
    }

    @Test
    public void copyPutsTheRowsCodeOnTheClipboard() throws Exception {
        portal.link(deviceId, HUNG);
        launch();
        await(() -> list.getChildCount() == 1);
        String code = row(0, R.id.tv_otp_code);

        // Copy takes the code shown in the row; the toast repeats that code.
        list.getChildAt(0).findViewById(R.id.iv_copy).performClick();

        ClipboardManager clipboard = home.getSystemService(ClipboardManager.class);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copy mã OTP(" + code + ") thành công", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unlinkAsksFirstAndNoKeepsTheAccount() throws Exception {
        portal.link(deviceId, HUNG);
        portal.link(deviceId, LAN);
        launch();
        await(() -> list.getChildCount() == 2);

        list.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Bạn có chắc muốn hủy kết nối với tài khoản \"Nguyễn Văn Hùng\" không?",
                ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // No closes the dialog and sends nothing; the second click below must open a new dialog.
        dialog.findViewById(R.id.tv_no).performClick();
        assertFalse(dialog.isShowing());

        list.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        // Yes unlinks the first account in the portal, and the list reloads with only the second
        // one.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        await(() -> list.getChildCount() == 1);
        assertEquals("Trần Thị Lan", row(0, R.id.tv_nick_name));
        assertEquals("Đã hủy kết nối tài khoản Nguyễn Văn Hùng", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unlinkFromAStaleListShowsThePortalsError() throws Exception {
        portal.link(deviceId, HUNG);
        launch();
        // Keeps the first home screen with its loaded row; a second launch gives a new screen that
        // unlinks the account first.
        HomeActivity stale = home;
        RecyclerView staleList = list;
        launch();
        await(() -> list.getChildCount() == 1 && staleList.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        await(() -> list.getAdapter().getItemCount() == 0);

        staleList.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        await(() -> "Tài khoản chưa được liên kết với thiết bị này".equals(ShadowToast.getTextOfLatestToast()));
        // The portal refuses to unlink an account that is no longer linked. The stale screen shows
        // the portal's message as a toast and keeps its row.
        assertEquals(1, staleList.getChildCount());
    }

    @Test
    public void offlineShowsMessagesAndSendsNothing() throws Exception {
        portal.link(deviceId, HUNG);
        goOffline();
        launch();
        shadowOf(Looper.getMainLooper()).idle();
        // Offline at launch, the screen shows the no-internet text and hides the loader.
        assertEquals(home.getString(R.string.require_internet), text(home, R.id.tv_error_msg));
        assertEquals(View.GONE, home.findViewById(R.id.lnl_loading).getVisibility());

        shadowOf(home).clickMenuItem(R.id.action_refresh);
        assertEquals(home.getString(R.string.check_internet), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        swipeDown();
        assertEquals(home.getString(R.string.check_internet), ShadowToast.getTextOfLatestToast());
        // Lets any request that did go out be answered, so an empty list proves nothing was
        // loaded.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getChildCount());
    }
}
