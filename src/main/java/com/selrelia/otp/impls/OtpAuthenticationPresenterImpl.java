/*
 * Connects the OTP screen to ApiServicesImpl for requesting an OTP and checking one against a
 * session. Each method starts a new thread that only queues the request. The result is relayed to
 * the OtpAuthenticationView given at construction once the API listener fires.
 */
package com.selrelia.otp.impls;

import com.selrelia.otp.presenters.OtpAuthenticationPresenter;
import com.selrelia.otp.responses.OnResultApiGetOtp;
import com.selrelia.otp.responses.OnResultApiValidateOtp;
import com.selrelia.otp.views.OtpAuthenticationView;

public class OtpAuthenticationPresenterImpl implements OtpAuthenticationPresenter {
    /**
     * Receives every OTP result from this presenter; set once in the constructor.
     */
    private OtpAuthenticationView otpAuthenticationView;

    public OtpAuthenticationPresenterImpl(OtpAuthenticationView otpAuthenticationView) {
        this.otpAuthenticationView = otpAuthenticationView;
    }

    /**
     * On success the server's message is dropped and the view is only told that validation passed.
     * A failure passes both the message and errorCodeName; for local or transport errors, both are
     * Constant.OTHER_ERROR_MSG.
     */
    @Override
    public void validateOtp(final String sessionId, final String otp) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiServicesImpl.getInstance().validateOtp(new OnResultApiValidateOtp() {
                    @Override
                    public void onResultApiValidateOtpSuccess(String msg) {
                        otpAuthenticationView.onValidateOtpSuccess();
                    }

                    @Override
                    public void onResultApiValidateOtpFail(String error, String errorCodeName) {
                        otpAuthenticationView.onValidateOtpFail(error, errorCodeName);
                    }
                }, sessionId, otp);
            }
        }).start();
    }

    /**
     * The server's message is forwarded on both success and failure; local or transport errors
     * give Constant.OTHER_ERROR_MSG.
     */
    @Override
    public void getOtp(final String sessionId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiServicesImpl.getInstance().getOtp(new OnResultApiGetOtp() {
                    @Override
                    public void onResultApiGetOtpSuccess(String msg) {
                        otpAuthenticationView.onGetOtpSuccess(msg);
                    }

                    @Override
                    public void onResultApiGetOtpFail(String error) {
                        otpAuthenticationView.onGetOtpFail(error);
                    }
                }, sessionId);
            }
        }).start();
    }
}
