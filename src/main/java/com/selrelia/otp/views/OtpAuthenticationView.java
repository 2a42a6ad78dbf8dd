/*
 * Screen-side OTP callbacks; unlike OnResultApiValidateOtp, validation success carries no content,
 * while failure keeps the error code name.
 */
package com.selrelia.otp.views;

public interface OtpAuthenticationView {
    void onGetOtpSuccess(String content);
    void onGetOtpFail(String message);

    void onValidateOtpSuccess();
    void onValidateOtpFail(String message,String errorCodeName);
}
