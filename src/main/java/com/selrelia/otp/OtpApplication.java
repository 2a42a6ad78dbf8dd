package com.selrelia.otp;

import android.app.Application;

/**
 * Holds the application context for the helpers in Util that take no context.
 */
public class OtpApplication extends Application {
    private static OtpApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static OtpApplication getInstance() {
        return instance;
    }
}
