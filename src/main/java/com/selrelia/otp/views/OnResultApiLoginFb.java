/*
 * Receives the Facebook sign-in outcome: the Facebook user id, or a failure message.
 */
package com.selrelia.otp.views;

public interface OnResultApiLoginFb {
    void onLoginFbSuccess(String idFacebook);
    void onLoginFbFail(String message);
}
