package com.selrelia.otp.services.api;

public class ApiUtils {
    public static final String BASE_URL = "http://otp-portal.example:8880";

    public static SOService getSOService() {
        return RetrofitClient.getClient(BASE_URL).create(SOService.class);
    }
}
