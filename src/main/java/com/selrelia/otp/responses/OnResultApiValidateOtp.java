/*
 * Listener for OTP checking: failure carries both a message and an error code name.
 */
package com.selrelia.otp.responses;

public interface OnResultApiValidateOtp {
    void onResultApiValidateOtpSuccess(String content);
    void onResultApiValidateOtpFail(String message,String errorCodeName);
}
