/*
 * Gson model for a login response, holding a message, whether a captcha is needed and the session
 * id. needCaptcha is a boxed Boolean, so it is null when the JSON omits it, and callers must check
 * it before unboxing.
 */
package com.selrelia.otp.dtos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginDto {
    @Expose
    @SerializedName("msg")
    private String msg;

    @Expose
    @SerializedName("needCaptcha")
    private Boolean needCaptcha;

    @Expose
    @SerializedName("sessionId")
    private String sessionId;

    public LoginDto(Boolean needCaptcha, String msg, String sessionId) {
        this.needCaptcha = needCaptcha;
        this.msg = msg;
        this.sessionId = sessionId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Boolean getNeedCaptcha() {
        return needCaptcha;
    }

    public void setNeedCaptcha(Boolean needCaptcha) {
        this.needCaptcha = needCaptcha;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
