package com.selrelia.otp.presenters;

public interface OtpAuthenticationPresenter {
    void getOtp(String  requestCode);
    void validateOtp(String  requestCode, String otpCode);
}
