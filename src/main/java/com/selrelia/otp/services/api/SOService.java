/*
 * Retrofit definition of the portal calls: all six are GET requests to the same /GamePortal path
 * with one otpApp query parameter, so on the wire they differ only in that parameter's value. The
 * declared ResponseAPI type only chooses how each reply body is parsed; getOtp, validateOtp and
 * deleteAccount share MessageCommonDto.
 */
package com.selrelia.otp.services.api;

import com.selrelia.otp.dtos.AccountListDto;
import com.selrelia.otp.dtos.CaptchaDto;
import com.selrelia.otp.dtos.LoginDto;
import com.selrelia.otp.dtos.MessageCommonDto;
import com.selrelia.otp.dtos.ResponseAPI;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SOService {
    @GET("/GamePortal")
    Call<ResponseAPI<MessageCommonDto>> getOtp(@Query("otpApp") String otpApp);

    @GET("/GamePortal")
    Call<ResponseAPI<MessageCommonDto>> validateOtp(@Query("otpApp") String otpApp);

    @GET("/GamePortal")
    Call<ResponseAPI<LoginDto>> login(@Query("otpApp") String otpApp);

    @GET("/GamePortal")
    Call<ResponseAPI<CaptchaDto>> getCaptcha(@Query("otpApp") String otpApp);

    @GET("/GamePortal")
    Call<ResponseAPI<AccountListDto>> getAccountList(@Query("otpApp") String otpApp);

    @GET("/GamePortal")
    Call<ResponseAPI<MessageCommonDto>> deleteAccount(@Query("otpApp") String otpApp);
}
