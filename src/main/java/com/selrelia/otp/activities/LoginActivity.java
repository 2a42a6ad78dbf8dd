/*
 * Collects credentials and sends them through loginPresenter, or runs loginHelper's Fb login,
 * whose user id is then sent through the same presenter login. When the server asks for a captcha,
 * one is fetched with getCaptcha and shown from a base64 image. The next login sends its id and
 * the typed value. A login that needs no captcha opens OtpAuthenticationActivity with the session
 * id. When that screen returns success, this activity finishes with LOGIN_SUCCESS_RESULT for
 * HomeActivity. currentCaptchaDto is the state shared by both login paths.
 */
package com.selrelia.otp.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrelia.otp.R;
import com.selrelia.otp.dtos.CaptchaDto;
import com.selrelia.otp.dtos.LoginDto;
import com.selrelia.otp.impls.LoginPresenterImpl;
import com.selrelia.otp.presenters.LoginPresenter;
import com.selrelia.otp.services.LoginHelper;
import com.selrelia.otp.utils.Constant;
import com.selrelia.otp.utils.Util;
import com.selrelia.otp.views.LoginView;
import com.selrelia.otp.views.OnResultApiLoginFb;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener,
        LoginView, OnResultApiLoginFb {
    private static final String TAG = "LoginActivity";
    private EditText etAccount;
    private EditText etPassword;
    private EditText etCaptchaCode;

    private ImageView ivRefresh;
    private ImageView ivCaptcha;
    private TextView tvLogin;
    private TextView tvNotiMsg;
    private RelativeLayout rllCaptcha;
    private ProgressBar pgbLoadCaptcha;
    private ProgressDialog progressDialog;

    private LoginPresenter loginPresenter;
    /**
     * Null until the first captcha arrives, and not reset in this class. Once it is set, both
     * login paths require a non-empty typed code and send its id.
     */
    private CaptchaDto currentCaptchaDto;
    private boolean isLoginWithCaptcha = false;

    private View viewLoading;
    private RelativeLayout rllLoginFacebook;
    private LinearLayout lnlContainer;

    private LoginHelper loginHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        loginPresenter = new LoginPresenterImpl(this);
        // Reports the result of the Fb login back through onLoginFbSuccess or onLoginFbFail.
        loginHelper = new LoginHelper(this, this);
        initView();

    }


    private void initView() {
        initToolbar();
        etAccount = findViewById(R.id.et_account);
        etPassword = findViewById(R.id.et_password);
        etCaptchaCode = findViewById(R.id.et_captcha_code);

        ivRefresh = findViewById(R.id.iv_refresh);
        ivCaptcha = findViewById(R.id.iv_captcha);
        tvLogin = findViewById(R.id.tv_login);
        tvNotiMsg = findViewById(R.id.tv_noti_msg);
        rllCaptcha = findViewById(R.id.rll_otp_code);
        rllLoginFacebook = findViewById(R.id.rll_login_facebook);
        viewLoading = findViewById(R.id.view_loading);
        lnlContainer = findViewById(R.id.lnl_container);

        //captcha loading
        pgbLoadCaptcha = findViewById(R.id.pbg_load_captcha);

        ivRefresh.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        rllLoginFacebook.setOnClickListener(this);
        // A tap on the background container hides the keyboard.
        lnlContainer.setOnClickListener(this);




        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.txt_progressing));
        progressDialog.setCancelable(false);
    }

    @SuppressLint("RestrictedApi")
    private void initToolbar() {
        // Without an action bar, the title and the up arrow are skipped.
        if (getSupportActionBar() == null) {
            return;
        }

        getSupportActionBar().setTitle("Đăng nhập");

        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow finishes without setting a result, so HomeActivity sees no RESULT_OK
            // and does not reload.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_refresh:
                refreshCaptcha();
                break;
            case R.id.tv_login:
                loginNormal();
                break;
            case R.id.rll_login_facebook:
                loginWithFacebook();
                break;
            case R.id.lnl_container:
                Util.hideKeyboard(this);
                break;
            default:
                break;
        }
    }

    private void loginWithFacebook() {
        if(Util.isNetworkConnected()){
            // Locks every input until one of the Fb callbacks unlocks it, which prevents a second
            // login from starting meanwhile.
            showViewLoggingFb();
            loginHelper.loginWithFacebook();
        }else{
            Toast.makeText(this, getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
    }

    private void loginNormal() {
        if(Util.isNetworkConnected()){
            // Username and password are trimmed. The captcha code is trimmed only for the
            // emptiness check and is sent as typed. Example: " ab " passes the check and is sent
            // with its spaces.
            String username = etAccount.getText().toString().trim();
            String password = etPassword.getText().toString().trim();
            // Stays empty when no captcha has been fetched.
            String captchaId = "";
            String captchaValue = etCaptchaCode.getText().toString();
            try {
                if(currentCaptchaDto != null){
                    captchaId = currentCaptchaDto.getCaptchaId();
                }
            }catch (Exception e){
                e.printStackTrace();
            }


            // Credentials are checked first. The captcha field is required only once a captcha
            // exists.
            if(username.length() <= 0 || password.length() <= 0 ){
                Toast.makeText(this, getString(R.string.require_input), Toast.LENGTH_SHORT).show();
            }else if(currentCaptchaDto != null && captchaValue.trim().length() <= 0){
                Toast.makeText(this, getString(R.string.txt_captcha_value_empty), Toast.LENGTH_SHORT).show();
            }
            else{
                showDialogProgressing();
                hideErrorMsg();
                // The third argument is 1 on this path and 2 in loginWithFb.
                loginPresenter.login(username,password, 1 , captchaId, captchaValue);
            }
        }else{
            Toast.makeText(this, getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
    }

    private void loginWithFb(String userFbId) {
        // The form is filled with the id and an empty password, which is exactly what gets sent.
        etAccount.setText(userFbId);
        etPassword.setText("");
        String captchaId = "";
        String captchaValue = etCaptchaCode.getText().toString();
        try {
            if(currentCaptchaDto != null){
                captchaId = currentCaptchaDto.getCaptchaId();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // There is no username or password check here, because the id supplies the account. Only
        // the captcha rule from loginNormal applies.
        if(currentCaptchaDto != null && captchaValue.trim().length() <= 0){
            Toast.makeText(this, getString(R.string.txt_captcha_value_empty), Toast.LENGTH_SHORT).show();
        }else{
            showDialogProgressing();
            hideErrorMsg();
            loginPresenter.login(userFbId,"", 2 , captchaId, captchaValue);
        }

    }

    private void refreshCaptcha(){
        if(Util.isNetworkConnected()){
            // The spinner is hidden by either captcha callback. Offline, it is never shown.
            showLoadingCaptcha();
            loginPresenter.getCaptcha();
        }
        else{
            Toast.makeText(this, getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
    }



    /***
     * Inner method
     */

    private void showLayoutCaptcha(){
        rllCaptcha.setVisibility(View.VISIBLE);
    }

    private void hideLayoutCaptcha(){
        rllCaptcha.setVisibility(View.INVISIBLE);
    }

    private void showErrorMsg(String msg) {
        tvNotiMsg.setText(msg);
        tvNotiMsg.setVisibility(View.VISIBLE);
    }

    private void hideErrorMsg() {
        // INVISIBLE keeps the view's space, so the form does not shift when the message comes and
        // goes.
        tvNotiMsg.setVisibility(View.INVISIBLE);
    }


    private void showDialogProgressing() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    private void hideDialogProgressing() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showViewLoggingFb() {
        viewLoading.setVisibility(View.VISIBLE);

        etAccount.setEnabled(false);
        etPassword.setEnabled(false);
        etCaptchaCode.setEnabled(false);
        tvLogin.setEnabled(false);
        rllLoginFacebook.setEnabled(false);
    }

    private void hideViewLoggingFb() {
        viewLoading.setVisibility(View.GONE);

        etAccount.setEnabled(true);
        etPassword.setEnabled(true);
        etCaptchaCode.setEnabled(true);
        tvLogin.setEnabled(true);
        rllLoginFacebook.setEnabled(true);
    }

    private void showLoadingCaptcha() {
        pgbLoadCaptcha.setVisibility(View.VISIBLE);
    }

    private void hideLoadingCaptcha() {
        pgbLoadCaptcha.setVisibility(View.GONE);
    }

    private void updateCaptchaPicture(String captchaValue) {
        // The captcha arrives as a base64 image string and is decoded into a bitmap here.
        Bitmap captchaImgBm = Util.getImageFromBase64(captchaValue);
        ivCaptcha.setImageBitmap(captchaImgBm);
    }




    /***
     * Override call back from presenter
     */

    @Override
    public void onGetCaptchaSuccess(CaptchaDto captchaDto) {
        // Stored first, so the next login sends this captcha's id.
        currentCaptchaDto = captchaDto;
        updateCaptchaPicture(captchaDto.getCaptchaValue());
        hideLoadingCaptcha();
    }

    @Override
    public void onGetCaptchaFail(String msgError) {
        hideLoadingCaptcha();
        // A captcha error uses the same message view as login errors. currentCaptchaDto keeps any
        // earlier captcha.
        showErrorMsg(msgError);
    }

    @Override
    public void onLoginServerSuccess(LoginDto loginDto) {
        hideDialogProgressing();
        hideErrorMsg();
        boolean needCaptcha = false;
        // A null needCaptcha is treated as false and leads on to the OTP screen.
        if(loginDto.getNeedCaptcha() != null){ needCaptcha = loginDto.getNeedCaptcha();}
        if(needCaptcha){//need captcha, get new captcha
            // Only a new captcha is fetched here. The user must submit again with the typed code.
            refreshCaptcha();
        }else{ //open otp activity, input otp code
            String sessionId = loginDto.getSessionId();
            Intent intent = new Intent(LoginActivity.this, OtpAuthenticationActivity.class);
            // The session id is the only data the OTP screen gets from this login.
            intent.putExtra(Constant.SESSION_ID, sessionId);
            // REQUEST_CODE is checked in onActivityResult, which expects
            // OtpAuthenticationActivity to return LOGIN_SUCCESS_RESULT.
            startActivityForResult(intent,Constant.REQUEST_CODE);
        }

    }

    @Override
    public void onLoginServerFail(String msgError, boolean isNeedCaptcha) {
        hideDialogProgressing();
        showErrorMsg(msgError);

        // Whenever the server asks for a captcha, the captcha layout is shown and a fresh image is
        // fetched for the next try.
        isLoginWithCaptcha = isNeedCaptcha;
        if(isLoginWithCaptcha){
            showLayoutCaptcha();
            refreshCaptcha();
        }
    }

    @Override
    public void onLoginFbSuccess(String userId) {
        // The form is unlocked before loginWithFb, which may stop at a toast without any server
        // call.
        hideViewLoggingFb();
        loginWithFb(userId);
    }

    @Override
    public void onLoginFbFail(String error) {
        hideViewLoggingFb();
        showErrorMsg(error);
    }


    /***
     * Call back result
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to loginHelper first so Facebook login can complete. Only
        // REQUEST_CODE is then handled here.
        loginHelper.registerActivityResult(requestCode, resultCode, data);
        if (requestCode == Constant.REQUEST_CODE && resultCode == RESULT_OK) {
            // Only a true extra ends this activity. Otherwise the user stays on the login form.
            boolean isLoginSuccess = data.getBooleanExtra(Constant.LOGIN_SUCCESS_RESULT, false);
            if (isLoginSuccess) {
                // Passes success on to HomeActivity, which checks the same extra under the same
                // REQUEST_CODE.
                Intent returnIntent = new Intent();
                returnIntent.putExtra(Constant.LOGIN_SUCCESS_RESULT, true);
                setResult(RESULT_OK, returnIntent);
                finish();
            }

        }
    }


}
