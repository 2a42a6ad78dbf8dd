// Stand-in for the Facebook SDK (Facebook sign-in can't be had here): see the README.
package com.facebook;

/**
 * The token of the user whom the Facebook login screen signed in.
 */
public class AccessToken {
    private static AccessToken currentAccessToken;

    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }
}
