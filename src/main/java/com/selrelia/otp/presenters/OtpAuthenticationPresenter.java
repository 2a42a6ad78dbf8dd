/*
 * Declares OTP actions within a session: requesting a code and checking one.
 */
package com.selrelia.otp.presenters;

public interface OtpAuthenticationPresenter {
    void getOtp(String  sessionId);
    void validateOtp(String  sessionId, String otp);
}
