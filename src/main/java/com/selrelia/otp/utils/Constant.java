/*
 * Shared key strings, action names, and result names with their numeric codes.
 */
package com.selrelia.otp.utils;

public class Constant {


    public static final String SESSION_ID = "SESSION_ID";
    public static final String GET_DATA = "GET_DATA";

    /**
     * Action names; each value is the same text as its constant name.
     */
    public static final String LOGIN = "LOGIN";
    public static final String REFRESH_CAPTCHA = "REFRESH_CAPTCHA";
    public static final String REMOVE_USER = "REMOVE_USER";
    public static final String GET_OTP = "GET_OTP";
    public static final String REFRESH_OTP = "REFRESH_OTP";
    public static final String VALIDATE_OTP = "VALIDATE_OTP";
    /**
     * Result names; each *_MSG pairs with the *_CODE of the same prefix below, for example
     * CAPTCHA_NOT_CORRECT_MSG with 6.
     */
    public static final String SUCCESS_MSG = "SUCCESS";
    public static final String UNKNOWN_MSG = "UNKNOWN";
    public static final String DECRYPT_ERROR_MSG = "DECRYPT_ERROR";
    public static final String ACTION_NOT_FOUND_MSG = "ACTION_NOT_FOUND";
    public static final String USER_NOT_EXIST_MSG = "USER_NOT_EXIST";
    public static final String PASSWORD_NOT_CORRECT_MSG = "PASSWORD_NOT_CORRECT";
    public static final String CAPTCHA_NOT_CORRECT_MSG = "CAPTCHA_NOT_CORRECT";
    public static final String SESSION_EXPIRIED_MSG = "SESSION_EXPIRIED";
    public static final String OTP_NOT_CORRECT_MSG = "OTP_NOT_CORRECT";

    /**
     * Unlike the token-style names above, this is a ready-to-show Vietnamese sentence asking the
     * user to retry after a system error, and OTHER_ERROR_CODE 9 has no token counterpart.
     */
    public static final String OTHER_ERROR_MSG= "Lỗi hệ thống. Vui lòng thử lại";

    /**
     * Codes cover 0 to 9 without gaps; success is 1, not 0, which is UNKNOWN.
     */
    public static final Integer SUCCESS_CODE =1;
    public static final Integer UNKNOWN_CODE =0;
    public static final Integer DECRYPT_ERROR_CODE =2;
    public static final Integer ACTION_NOT_FOUND_CODE =3;
    public static final Integer USER_NOT_EXIST_CODE =4;
    public static final Integer PASSWORD_NOT_CORRECT_CODE =5;
    public static final Integer CAPTCHA_NOT_CORRECT_CODE =6;
    public static final Integer SESSION_EXPIRIED_CODE =7;
    public static final Integer OTP_NOT_CORRECT_CODE =8;
    public static final Integer OTHER_ERROR_CODE =9;

    public static final int REQUEST_CODE=1;
    public static final String LOGIN_SUCCESS_RESULT="LOGIN_SUCCESS_RESULT";
}
