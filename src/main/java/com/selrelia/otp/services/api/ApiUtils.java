package com.selrelia.otp.services.api;

public class ApiUtils {
    public static final String BASE_URL = "http://otp-portal.example:8880";

    /**
     * The system property "portal.url", when set, points the app at another portal, such as the
     * stand-in in stubs/.
     */
    public static SOService getSOService() {
        return RetrofitClient.getClient(System.getProperty("portal.url", BASE_URL)).create(SOService.class);
    }
}
