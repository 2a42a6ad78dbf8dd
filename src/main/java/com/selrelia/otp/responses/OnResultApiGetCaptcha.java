/*
 * Listener for the captcha call: a CaptchaDto on success, a message on failure.
 */
package com.selrelia.otp.responses;

import com.selrelia.otp.dtos.CaptchaDto;

public interface OnResultApiGetCaptcha {
    void onResultApiGetCaptchaSuccess(CaptchaDto content);
    void onResultApiGetCaptchaFail(String message);
}
