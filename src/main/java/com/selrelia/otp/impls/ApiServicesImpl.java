/*
 * Sends the app's server requests (account list, captcha, login, OTP fetch, OTP check and account
 * removal) and turns each reply into a success or failure callback on the listener passed in. Each
 * method builds a JSON object holding the action, the device id, an MD5 signature and its own
 * fields. It serializes that object to one string and queues the matching SOService call
 * asynchronously with Retrofit. A reply counts as success only when its error code equals
 * Constant.SUCCESS_CODE. An empty body, a transport failure, a JSON error or any exception while
 * reading the reply ends in a failure carrying Constant.OTHER_ERROR_MSG. One shared instance holds
 * the SOService that every request goes through.
 */
package com.selrelia.otp.impls;

import android.support.annotation.NonNull;
import android.util.Log;

import com.selrelia.otp.dtos.AccountDto;
import com.selrelia.otp.dtos.AccountListDto;
import com.selrelia.otp.dtos.CaptchaDto;
import com.selrelia.otp.dtos.LoginDto;
import com.selrelia.otp.dtos.MessageCommonDto;
import com.selrelia.otp.dtos.ResponseAPI;
import com.selrelia.otp.responses.OnResultApiDeleteAccount;
import com.selrelia.otp.responses.OnResultApiGetAccountList;
import com.selrelia.otp.responses.OnResultApiGetCaptcha;
import com.selrelia.otp.responses.OnResultApiGetOtp;
import com.selrelia.otp.responses.OnResultApiLogin;
import com.selrelia.otp.responses.OnResultApiValidateOtp;
import com.selrelia.otp.services.api.ApiServices;
import com.selrelia.otp.services.api.ApiUtils;
import com.selrelia.otp.services.api.SOService;
import com.selrelia.otp.utils.Constant;
import com.selrelia.otp.utils.Util;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiServicesImpl implements ApiServices {
    /**
     * Created by the first getInstance call and reused after that, so every presenter goes through
     * the same object and the same SOService.
     */
    public static ApiServicesImpl INSTANCE;
    public static String TAG = "ApiServicesImpl";

    /**
     * Fetched once from ApiUtils in the constructor; every request method queues its call on this
     * same service.
     */
    private SOService soService;

    /**
     * Private, so instances come only from getInstance.
     */
    private ApiServicesImpl() {
        soService = ApiUtils.getSOService();
    }

    /**
     * Lazily builds the instance on first use; later calls return the stored one.
     */
    public static ApiServicesImpl getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ApiServicesImpl();
        }
        return INSTANCE;
    }

    /**
     * Unlike the other requests, the caller supplies the action, and it is signed exactly as
     * given, so the signature covers no other request field. A successful reply whose account
     * array is missing is passed on as an empty list, so the success callback never receives null
     * from this method.
     */
    @Override
    public void getAccountList(final OnResultApiGetAccountList onResultApiGetAccountList
            , String actionType) {
        // Request signature: md5 of the action, device id, md5(device id) and the request fields
        String deviceId = Util.getDeviceId();
        String secretKey = Util.md5(deviceId);
        // Example: action "X" and device id "d" give the signed text "Xd" followed by the hex of
        // md5("d"); the parts are joined with no separator.
        String stringSign = actionType + deviceId + secretKey;
        String sign = Util.md5(stringSign);

        // The body repeats the same action and device id that went into the signature, so the
        // server can rebuild the signed text from the body.
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("action", actionType);
            jsonParam.put("deviceId", deviceId);
            jsonParam.put("sign", sign);

            // The whole request travels as this one JSON string argument; the SOService interface
            // decides where it goes in the HTTP request.
            String otpApp = jsonParam.toString();
            Log.d(TAG, "otpApp: " + otpApp);

            // enqueue returns at once; the outcome arrives later through onResponse or onFailure
            // on Retrofit's callback executor, not as a return value of this method.
            soService.getAccountList(otpApp).enqueue(new Callback<ResponseAPI<AccountListDto>>() {
                @Override
                public void onResponse(@NonNull Call<ResponseAPI<AccountListDto>> call,
                                       @NonNull Response<ResponseAPI<AccountListDto>> response) {
                    // Any exception while reading the reply, or one thrown by the listener's
                    // success call, is caught and reported as the generic failure.
                    try {
                        // Retrofit leaves body() null for non-2xx HTTP statuses as well as for
                        // empty replies, so both end in the generic failure.
                        if (response.body() != null) {
                            int errorCodeId = response.body().getErrorCodeId();
                            // Only this exact code counts as success; any other code is a refusal,
                            // and the server's own message is passed on.
                            if (errorCodeId == Constant.SUCCESS_CODE) {
                                ArrayList<AccountDto> accountDtos = response.body()
                                        .getData().getAccountDtos();
                                onResultApiGetAccountList.onResultApiGetAccountListSuccess(
                                        accountDtos == null ? new ArrayList<>() : accountDtos);
                            } else {
                                // Takes the refusal text from the data object; if the server sent
                                // no data, this throws and the catch reports the generic message.
                                String msg = response.body().getData().getMsg();
                                onResultApiGetAccountList.onResultApiGetAccountListFail(msg);
                            }
                        } else {
                            onResultApiGetAccountList.onResultApiGetAccountListFail(
                                    Constant.OTHER_ERROR_MSG);
                        }
                    } catch (Exception e) {
                        onResultApiGetAccountList.onResultApiGetAccountListFail(
                                Constant.OTHER_ERROR_MSG);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseAPI<AccountListDto>> call,
                                      @NonNull Throwable t) {
                    // Reached on network errors or when the reply could not be converted; the
                    // cause is only logged, and the listener gets the generic message.
                    Log.d(TAG, "onFailure: " + t.toString());
                    onResultApiGetAccountList.onResultApiGetAccountListFail(Constant.OTHER_ERROR_MSG);
                }
            });
        } catch (JSONException e) {
            // Reached before anything is queued, so the failure callback runs at once on the
            // calling thread.
            e.printStackTrace();
            onResultApiGetAccountList.onResultApiGetAccountListFail(Constant.OTHER_ERROR_MSG);
        }
    }

    /**
     * Signs only the refresh-captcha action with the device values. On success the CaptchaDto goes
     * to the listener as received, so a success reply without a data object delivers null.
     */
    @Override
    public void getCaptcha(final OnResultApiGetCaptcha onResultApiGetCaptcha) {
        String deviceId = Util.getDeviceId();
        String secretKey = Util.md5(deviceId);
        String stringSign = Constant.REFRESH_CAPTCHA + deviceId + secretKey;
        String sign = Util.md5(stringSign);

        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("action", Constant.REFRESH_CAPTCHA);
            jsonParam.put("deviceId", deviceId);
            jsonParam.put("sign", sign);

            String otpApp = jsonParam.toString();
            Log.d(TAG, "otpApp: " + otpApp);

            soService.getCaptcha(otpApp).enqueue(new Callback<ResponseAPI<CaptchaDto>>() {
                @Override
                public void onResponse(@NonNull Call<ResponseAPI<CaptchaDto>> call,
                                       @NonNull Response<ResponseAPI<CaptchaDto>> response) {
                    try {
                        if (response.body() != null) {
                            int errorCodeId = response.body().getErrorCodeId();
                            if (errorCodeId == Constant.SUCCESS_CODE) {
                                CaptchaDto captchaDto = response.body().getData();
                                onResultApiGetCaptcha.onResultApiGetCaptchaSuccess(captchaDto);
                            } else {
                                String msg = response.body().getData().getMsg();
                                onResultApiGetCaptcha.onResultApiGetCaptchaFail(msg);
                            }
                        } else {
                            onResultApiGetCaptcha.onResultApiGetCaptchaFail(Constant.OTHER_ERROR_MSG);
                        }
                    } catch (Exception e) {
                        onResultApiGetCaptcha.onResultApiGetCaptchaFail(Constant.OTHER_ERROR_MSG);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseAPI<CaptchaDto>> call,
                                      @NonNull Throwable t) {
                    Log.d(TAG, "onFailure: " + t.toString());
                    onResultApiGetCaptcha.onResultApiGetCaptchaFail(Constant.OTHER_ERROR_MSG);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            onResultApiGetCaptcha.onResultApiGetCaptchaFail(Constant.OTHER_ERROR_MSG);
        }
    }

    /**
     * The signature covers username, password and authen. captchaId and captchaValue go into the
     * body without entering it. A refused login also tells the listener whether the server wants a
     * captcha next.
     */
    @Override
    public void login(final OnResultApiLogin onResultApiLogin, String username, String password
            , int authen, String captchaId, String captchaValue) {
        String deviceId = Util.getDeviceId();
        String secretKey = Util.md5(deviceId);
        // authen is appended as its decimal text; for example, username "u", password "p" and
        // authen 1 end the signed text with "up1".
        String stringSign = Constant.LOGIN
                + deviceId + secretKey + username + password + authen;
        String sign = Util.md5(stringSign);

        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("action", Constant.LOGIN);
            jsonParam.put("deviceId", deviceId);
            jsonParam.put("username", username);
            jsonParam.put("password", password);
            jsonParam.put("authen", authen);
            jsonParam.put("captchaId", captchaId);
            jsonParam.put("captchaValue", captchaValue);
            jsonParam.put("sign", sign);

            // Unlike getAccountList, getCaptcha, getOtp and deleteAccount, this method writes no
            // debug log of the request body.
            String otpApp = jsonParam.toString();

            soService.login(otpApp).enqueue(new Callback<ResponseAPI<LoginDto>>() {
                @Override
                public void onResponse(@NonNull Call<ResponseAPI<LoginDto>> call,
                                       @NonNull Response<ResponseAPI<LoginDto>> response) {
                    try {
                        if (response.body() != null) {
                            int errorCodeId = response.body().getErrorCodeId();

                            // Read before the code check because the failure branch needs it for
                            // the captcha flag; if it is null, the failure branch throws and the
                            // catch reports the generic message with the flag false.
                            LoginDto loginDto = response.body().getData();
                            if (errorCodeId == Constant.SUCCESS_CODE) {
                                onResultApiLogin.onResultApiLoginServerSuccess(loginDto);
                            } else {
                                String msg = response.body().getData().getMsg();
                                // getNeedCaptcha may return null; the check maps that to false
                                // instead of unboxing null.
                                onResultApiLogin.onResultApiLoginServerFail(msg
                                        , loginDto.getNeedCaptcha() == null ?
                                                false : loginDto.getNeedCaptcha());
                            }
                        } else {
                            // Every failure that is not a server refusal passes false for the
                            // captcha flag, so only a server reply can ask for a captcha.
                            onResultApiLogin.onResultApiLoginServerFail(Constant.OTHER_ERROR_MSG
                                    , false);
                        }
                    } catch (Exception e) {
                        onResultApiLogin.onResultApiLoginServerFail(Constant.OTHER_ERROR_MSG, false);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseAPI<LoginDto>> call,
                                      @NonNull Throwable t) {
                    onResultApiLogin.onResultApiLoginServerFail(Constant.OTHER_ERROR_MSG, false);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            onResultApiLogin.onResultApiLoginServerFail(Constant.OTHER_ERROR_MSG, false);
        }
    }

    /**
     * Signs the action, the device values, sessionId and otp, in that order. On a refusal the
     * listener gets the server message together with errorCodeName. On local or transport failures
     * both arguments are Constant.OTHER_ERROR_MSG.
     */
    @Override
    public void validateOtp(final OnResultApiValidateOtp onResultApiValidateOtp
            , String sessionId, String otp) {
        String deviceId = Util.getDeviceId();
        String secretKey = Util.md5(deviceId);
        String stringSign = Constant.VALIDATE_OTP + deviceId + secretKey + sessionId + otp;
        String sign = Util.md5(stringSign);

        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("action", Constant.VALIDATE_OTP);
            jsonParam.put("deviceId", deviceId);
            jsonParam.put("sessionId", sessionId);
            jsonParam.put("otp", otp);
            jsonParam.put("sign", sign);

            String otpApp = jsonParam.toString();

            soService.validateOtp(otpApp).enqueue(new Callback<ResponseAPI<MessageCommonDto>>() {
                @Override
                public void onResponse(@NonNull Call<ResponseAPI<MessageCommonDto>> call,
                                       @NonNull Response<ResponseAPI<MessageCommonDto>> response) {
                    try {
                        if (response.body() != null) {
                            int errorCodeId = response.body().getErrorCodeId();
                            String errorCodeName = response.body().getErrorCodeName();
                            // The message is read before the code is checked, so a reply without a
                            // data object ends in the generic failure even when its code is
                            // success.
                            String msg = response.body().getData().getMsg();

                            if (errorCodeId == Constant.SUCCESS_CODE) {
                                onResultApiValidateOtp.onResultApiValidateOtpSuccess(msg);
                            } else {
                                onResultApiValidateOtp.onResultApiValidateOtpFail(msg, errorCodeName);
                            }
                        } else {
                            // The same constant fills both the message and the code name, so a
                            // listener cannot tell these failures apart from one another.
                            onResultApiValidateOtp.onResultApiValidateOtpFail(Constant.OTHER_ERROR_MSG
                                    , Constant.OTHER_ERROR_MSG);
                        }
                    } catch (Exception e) {
                        onResultApiValidateOtp.onResultApiValidateOtpFail(Constant.OTHER_ERROR_MSG
                                , Constant.OTHER_ERROR_MSG);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseAPI<MessageCommonDto>> call,
                                      @NonNull Throwable t) {
                    onResultApiValidateOtp.onResultApiValidateOtpFail(Constant.OTHER_ERROR_MSG
                            , Constant.OTHER_ERROR_MSG);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            onResultApiValidateOtp.onResultApiValidateOtpFail(Constant.OTHER_ERROR_MSG
                    , Constant.OTHER_ERROR_MSG);
        }
    }

    /**
     * Signs sessionId after the device values; for example, session "s" makes the signed text end
     * with "s". Both success and refusal pass the server's message straight through.
     */
    @Override
    public void getOtp(final OnResultApiGetOtp onResultApiGetOtp, String sessionId) {
        String deviceId = Util.getDeviceId();
        String secretKey = Util.md5(deviceId);
        String stringSign = Constant.GET_OTP + deviceId + secretKey + sessionId;
        String sign = Util.md5(stringSign);

        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("action", Constant.GET_OTP);
            jsonParam.put("deviceId", deviceId);
            jsonParam.put("sessionId", sessionId);
            jsonParam.put("sign", sign);

            String otpApp = jsonParam.toString();
            Log.d(TAG, "otpApp: " + otpApp);

            soService.getOtp(otpApp).enqueue(new Callback<ResponseAPI<MessageCommonDto>>() {
                @Override
                public void onResponse(@NonNull Call<ResponseAPI<MessageCommonDto>> call,
                                       @NonNull Response<ResponseAPI<MessageCommonDto>> response) {
                    try {
                        if (response.body() != null) {
                            int errorCodeId = response.body().getErrorCodeId();
                            // Read before the code check, like in validateOtp, so missing data
                            // fails both outcomes through the catch.
                            String msg = response.body().getData().getMsg();

                            if (errorCodeId == Constant.SUCCESS_CODE) {
                                onResultApiGetOtp.onResultApiGetOtpSuccess(msg);
                            } else {
                                onResultApiGetOtp.onResultApiGetOtpFail(msg);
                            }
                        } else {
                            onResultApiGetOtp.onResultApiGetOtpFail(Constant.OTHER_ERROR_MSG);
                        }
                    } catch (Exception e) {
                        onResultApiGetOtp.onResultApiGetOtpFail(Constant.OTHER_ERROR_MSG);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseAPI<MessageCommonDto>> call,
                                      @NonNull Throwable t) {
                    onResultApiGetOtp.onResultApiGetOtpFail(Constant.OTHER_ERROR_MSG);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            onResultApiGetOtp.onResultApiGetOtpFail(Constant.OTHER_ERROR_MSG);
        }
    }

    /**
     * userId is appended to the signed text as decimal digits, so id 42 ends it with "42"; the
     * body carries the same value as a JSON number.
     */
    @Override
    public void deleteAccount(final OnResultApiDeleteAccount onResultApiDeleteAccount, long userId) {
        String deviceId = Util.getDeviceId();
        String secretKey = Util.md5(deviceId);
        String stringSign = Constant.REMOVE_USER + deviceId + secretKey + userId;
        String sign = Util.md5(stringSign);

        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("action", Constant.REMOVE_USER);
            jsonParam.put("deviceId", deviceId);
            jsonParam.put("userId", userId);
            jsonParam.put("sign", sign);

            String otpApp = jsonParam.toString();
            Log.d(TAG, "otpApp: " + otpApp);

            soService.deleteAccount(otpApp).enqueue(new Callback<ResponseAPI<MessageCommonDto>>() {
                @Override
                public void onResponse(@NonNull Call<ResponseAPI<MessageCommonDto>> call,
                                       @NonNull Response<ResponseAPI<MessageCommonDto>> response) {
                    try {
                        if (response.body() != null) {
                            int errorCodeId = response.body().getErrorCodeId();
                            // Missing data throws here and is reported as the generic failure,
                            // whatever the error code was.
                            String msg = response.body().getData().getMsg();

                            if (errorCodeId == Constant.SUCCESS_CODE) {
                                onResultApiDeleteAccount.onResultApiDeleteAccountSuccess(msg);
                            } else {
                                onResultApiDeleteAccount.onResultApiDeleteAccountFail(msg);
                            }
                        } else {
                            onResultApiDeleteAccount.onResultApiDeleteAccountFail(Constant.OTHER_ERROR_MSG);
                        }
                    } catch (Exception e) {
                        onResultApiDeleteAccount.onResultApiDeleteAccountFail(Constant.OTHER_ERROR_MSG);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseAPI<MessageCommonDto>> call,
                                      @NonNull Throwable t) {
                    onResultApiDeleteAccount.onResultApiDeleteAccountFail(Constant.OTHER_ERROR_MSG);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            onResultApiDeleteAccount.onResultApiDeleteAccountFail(Constant.OTHER_ERROR_MSG);
        }
    }
}
