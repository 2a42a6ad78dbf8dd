/*
 * Static helpers the screens call. The connectivity check and the device id go through
 * OtpApplication's stored instance, so they work only after its onCreate has run; the other
 * helpers use the Context or Activity they are given.
 */
package com.selrelia.otp.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;

import com.selrelia.otp.OtpApplication;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {

    public static boolean isNetworkConnected() {
        // getInstance is null until OtpApplication.onCreate runs, and then this line throws a
        // NullPointerException.
        ConnectivityManager connectivityManager = (ConnectivityManager) OtpApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null from getActiveNetworkInfo means no active network; it counts as offline, like a
        // network that is not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The id the portal links accounts to: this device's ANDROID_ID.
     */
    public static String getDeviceId() {
        return Settings.Secure.getString(OtpApplication.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text, as the request signs use it.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x formats a Byte by its unsigned value, so -1 gives "ff" and 10 gives "0a".
                // The 16-byte digest becomes 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5. The exception is rethrown unchecked, so
            // callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    public static Bitmap getImageFromBase64(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        // decodeByteArray returns null, not an exception, for bytes it cannot read as a picture.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static void copyText(Context context, String text) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newPlainText("OTP", text));
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's token stands for the whole window, so this hides the keyboard whichever
        // field has focus.
        inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }
}
