/*
 * Declares the six portal operations the app performs. Each takes its result listener first, then
 * the request values, and reports through the matching OnResultApi interface, since every method
 * returns void. login carries the username and password, an int authen value, and the captcha id
 * and answer.
 */
package com.selrelia.otp.services.api;

import com.selrelia.otp.responses.OnResultApiDeleteAccount;
import com.selrelia.otp.responses.OnResultApiGetAccountList;
import com.selrelia.otp.responses.OnResultApiGetCaptcha;
import com.selrelia.otp.responses.OnResultApiGetOtp;
import com.selrelia.otp.responses.OnResultApiLogin;
import com.selrelia.otp.responses.OnResultApiValidateOtp;

public interface ApiServices {
    void login(OnResultApiLogin callback, String username, String password, int authen, String captchaId, String captchaValue);

    void getCaptcha(OnResultApiGetCaptcha callback);

    void getAccountList(OnResultApiGetAccountList callback,String  actionType);

    void deleteAccount(OnResultApiDeleteAccount callback,long  userId);

    void getOtp(OnResultApiGetOtp callback,String  sessionId);

    void validateOtp(OnResultApiValidateOtp callback,String  sessionId, String otp);
}
