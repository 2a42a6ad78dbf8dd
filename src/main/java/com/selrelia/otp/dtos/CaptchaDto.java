package com.selrelia.otp.dtos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Captcha reply: its id, sent back with the next login, and the picture as a Base64 string.
 */
public class CaptchaDto {
    @Expose
    @SerializedName("captchaId")
    private String captchaId;

    @Expose
    @SerializedName("captchaValue")
    private String captchaValue;

    @Expose
    @SerializedName("msg")
    private String msg;

    public String getCaptchaId() {
        return captchaId;
    }

    public String getCaptchaValue() {
        return captchaValue;
    }

    public String getMsg() {
        return msg;
    }
}
