/*
 * Starts the app for a person to watch, not as a check. It builds a portal from a users file for
 * one device id, sets that device's ANDROID_ID, opens the home screen through the launcher intent
 * and prints the visible texts once a second. The portal.device, portal.users and start.seconds
 * properties override the defaults.
 */
package com.selrelia.otp;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrelia.otp.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import portal.PortalStandIn;

/**
 * The README's start: runs the launcher activity under Robolectric against the portal stand-in,
 * with the users of stubs/portal/users.txt (or -Dportal.users), and prints the screen each second.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchHome {

    @Test
    public void start() throws Exception {
        String deviceId = System.getProperty("portal.device", "start-device");
        PortalStandIn portal = PortalStandIn.fromFile(
                Paths.get(System.getProperty("portal.users", "stubs/portal/users.txt")), deviceId);
        // Set before the home screen is built, so its first load goes to this portal.
        System.setProperty("portal.url", portal.url());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, deviceId);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.selrelia.otp");
        Activity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        int seconds = Integer.getInteger("start.seconds", 10);
        // Runs from 0 through seconds inclusive, so the default of 10 prints 11 screens.
        for (int second = 0; second <= seconds; second++) {
            Thread.sleep(1000);
            // The real sleep lets replies arrive, and the one-second idle moves the looper's
            // clock, so the countdowns tick as they are printed.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            System.out.println("---- " + second + " s");
            System.out.print(screen(home.getWindow().getDecorView()));
        }
        portal.stop();
    }

    static String screen(View view) {
        StringBuilder out = new StringBuilder();
        print(view, out);
        return out.toString();
    }

    private static void print(View view, StringBuilder out) {
        // A view that is not visible is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        // A RecyclerView is also a ViewGroup, so it is checked first. This way its rows are
        // printed once, each on a single line.
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                // Each row's texts are trimmed and joined with spaces behind "  | ". For example,
                // a row holding a name, a code and a seconds count prints as one line.
                out.append("  | ").append(screen(list.getChildAt(i)).trim().replace('\n', ' ')).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
