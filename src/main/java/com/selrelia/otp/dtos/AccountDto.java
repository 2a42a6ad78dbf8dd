package com.selrelia.otp.dtos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One linked account in the account list: its current OTP and the milliseconds that code has
 * left.
 */
public class AccountDto {
    @Expose
    @SerializedName("userId")
    private long userId;

    @Expose
    @SerializedName("displayName")
    private String displayName;

    @Expose
    @SerializedName("otp")
    private String otp;

    @Expose
    @SerializedName("remainingTime")
    private Long remainingTime;

    public long getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getOtp() {
        return otp;
    }

    public Long getRemainingTime() {
        return remainingTime;
    }
}
