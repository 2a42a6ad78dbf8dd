/*
 * Listener for the OTP request: both outcomes deliver only a message string.
 */
package com.selrelia.otp.responses;

public interface OnResultApiGetOtp {
    void onResultApiGetOtpSuccess(String message);
    void onResultApiGetOtpFail(String message);
}
