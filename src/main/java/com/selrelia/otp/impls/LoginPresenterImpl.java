/*
 * Connects the login screen to ApiServicesImpl for fetching a captcha and logging in. Each method
 * starts a new thread that only queues the request. The outcome reaches the LoginView given at
 * construction through the listener callbacks, which normally run on Retrofit's callback executor
 * rather than on the started thread.
 */
package com.selrelia.otp.impls;

import com.selrelia.otp.dtos.CaptchaDto;
import com.selrelia.otp.dtos.LoginDto;
import com.selrelia.otp.presenters.LoginPresenter;
import com.selrelia.otp.responses.OnResultApiGetCaptcha;
import com.selrelia.otp.responses.OnResultApiLogin;
import com.selrelia.otp.views.LoginView;

public class LoginPresenterImpl implements LoginPresenter {
    /**
     * Receives every captcha and login result from this presenter.
     */
    private LoginView loginView;

    public LoginPresenterImpl(LoginView loginView) {
        this.loginView = loginView;
    }

    /**
     * A captcha success hands the received CaptchaDto to the view, which may be null if the server
     * sent no data.
     */
    @Override
    public void getCaptcha() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiServicesImpl.getInstance().getCaptcha(new OnResultApiGetCaptcha() {
                    @Override
                    public void onResultApiGetCaptchaSuccess(CaptchaDto captchaDto) {
                        loginView.onGetCaptchaSuccess(captchaDto);
                    }

                    @Override
                    public void onResultApiGetCaptchaFail(String error) {
                        loginView.onGetCaptchaFail(error);
                    }
                });
            }
        }).start();
    }

    /**
     * The arguments are forwarded unchanged. A failure also carries whether the server asked for a
     * captcha; it is false whenever the failure was not a server refusal.
     */
    @Override
    public void login(final String username, final String password, final int authen
            , final String captchaId, final String captchaValue) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiServicesImpl.getInstance().login(new OnResultApiLogin() {
                    @Override
                    public void onResultApiLoginServerSuccess(LoginDto loginDto) {
                        loginView.onLoginServerSuccess(loginDto);
                    }

                    @Override
                    public void onResultApiLoginServerFail(String error, boolean isNeedCaptcha) {
                        loginView.onLoginServerFail(error, isNeedCaptcha);
                    }
                }, username, password, authen, captchaId, captchaValue);
            }
        }).start();
    }
}
