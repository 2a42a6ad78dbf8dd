/*
 * Declares login-screen actions: fetching a captcha and submitting credentials along with the
 * captcha id and answer.
 */
package com.selrelia.otp.presenters;

public interface LoginPresenter {
    void getCaptcha();
    void login(String username, String password, int authen, String captchaId, String captchaValue);
}
