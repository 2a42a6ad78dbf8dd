/*
 * Listener for the delete-account call: success delivers content text, failure a message.
 */
package com.selrelia.otp.responses;

public interface OnResultApiDeleteAccount {
    void onResultApiDeleteAccountSuccess(String content);
    void onResultApiDeleteAccountFail(String message);
}
