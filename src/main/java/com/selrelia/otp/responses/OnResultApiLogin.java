/*
 * Listener for server login: a LoginDto on success, while failure adds an isNeedCaptcha flag to
 * the message.
 */
package com.selrelia.otp.responses;

import com.selrelia.otp.dtos.LoginDto;

public interface OnResultApiLogin {
    void onResultApiLoginServerSuccess(LoginDto content);
    void onResultApiLoginServerFail(String message, boolean isNeedCaptcha);
}
