/*
 * Screen-side callbacks for login and captcha results; a login failure also carries the
 * isNeedCaptcha flag.
 */
package com.selrelia.otp.views;

import com.selrelia.otp.dtos.CaptchaDto;
import com.selrelia.otp.dtos.LoginDto;

public interface LoginView {
    void onLoginServerSuccess(LoginDto content);
    void onLoginServerFail(String message, boolean isNeedCaptcha);

    void onGetCaptchaSuccess(CaptchaDto content);
    void onGetCaptchaFail(String message);
}
