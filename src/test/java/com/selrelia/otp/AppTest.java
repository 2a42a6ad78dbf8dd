/*
 * Base for the app tests. Before each test it starts a fresh portal with four users, points the
 * app at its URL through the portal.url system property, clears ApiServicesImpl.INSTANCE and gives
 * the device a new ANDROID_ID. The portal is stopped after each test. The helpers below wait on
 * the main looper, switch the device offline and read a view's text.
 */
package com.selrelia.otp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.selrelia.otp.impls.ApiServicesImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import portal.PortalStandIn;

/**
 * Runs the app against a fresh portal stand-in on this machine, as a new device, for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The user ids the portal is built with below, used to link accounts to the device.
     */
    protected static final long HUNG = 1;
    protected static final long LAN = 2;
    protected static final long MINH = 3;
    protected static final long THU = 4;
    /**
     * The Facebook id of the third user. Facebook login with it resolves to that user.
     */
    protected static final String MINH_FACEBOOK_ID = "100200301";

    protected PortalStandIn portal;
    protected String deviceId;

    @Before
    public void startPortal() throws Exception {
        portal = new PortalStandIn(Arrays.asList(
                new PortalStandIn.User(HUNG, "hungnv", "matkhau1", null, "Nguyễn Văn Hùng"),
                new PortalStandIn.User(LAN, "lantt", "matkhau2", "100200300", "Trần Thị Lan"),
                new PortalStandIn.User(MINH, "minhpq", "matkhau3", MINH_FACEBOOK_ID, "Phạm Quang Minh"),
                new PortalStandIn.User(THU, "thuvt", "matkhau4", null, "Võ Thị Thu")));
        // Set before any screen of the test is built, so the app reaches this test's portal.
        System.setProperty("portal.url", portal.url());
        ApiServicesImpl.INSTANCE = null;
        // nanoTime makes the device id new for each test, so accounts linked in an earlier test do
        // not appear in this one.
        deviceId = "device-" + System.nanoTime();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, deviceId);
        // Clears the Facebook sign-in at the start of each test.
        LoginManager.getInstance().logOut();
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    /** Runs the main looper, where the portal's replies arrive, until the condition holds. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds of real time. After that the test fails with "timed out" rather than
        // hanging.
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            // Retrofit posts its callbacks to the main looper, so they run only when the looper is
            // idled here.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The real wait lets the HTTP threads make progress between polls.
            Thread.sleep(20);
        }
        fail("timed out");
    }

    protected static void goOffline() {
        ConnectivityManager connectivityManager = RuntimeEnvironment.getApplication()
                .getSystemService(ConnectivityManager.class);
        // With no active network, Util.isNetworkConnected returns false for every screen.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
