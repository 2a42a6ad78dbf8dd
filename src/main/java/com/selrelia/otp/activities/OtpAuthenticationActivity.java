/*
 * Screen where the user asks for a one-time code and then submits it, for a session whose id
 * arrives in the launching intent under Constant.SESSION_ID. Each action first checks
 * connectivity, shows a loading overlay and passes the session id to the presenter. The presenter
 * answers through the OtpAuthenticationView callbacks below, and each of those hides the overlay
 * before showing the outcome. A successful check returns RESULT_OK with a login-success flag to
 * the caller and closes the screen.
 */
package com.selrelia.otp.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrelia.otp.R;
import com.selrelia.otp.impls.OtpAuthenticationPresenterImpl;
import com.selrelia.otp.presenters.OtpAuthenticationPresenter;
import com.selrelia.otp.utils.Constant;
import com.selrelia.otp.utils.Util;
import com.selrelia.otp.views.OtpAuthenticationView;

public class OtpAuthenticationActivity extends AppCompatActivity implements View.OnClickListener, OtpAuthenticationView {

    private static final String TAG = "OtpActivity";


    private TextView tvNotiMsg;
    private TextView tvAuthen;
    private TextView tvGetOtp;
    private EditText etInputOtp;
    private RelativeLayout rllLoading;
    private LinearLayout lnlContainer;

    /**
     * Built with this activity as its view, so its results come back through the on...Success and
     * on...Fail methods.
     */
    private OtpAuthenticationPresenter otpAuthenticationPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_authentication);

        otpAuthenticationPresenter = new OtpAuthenticationPresenterImpl(this);

        initView();
    }

    private void initView() {
        initToolbar();
        tvNotiMsg = findViewById(R.id.tv_noti_msg);
        tvAuthen = findViewById(R.id.tv_authen);
        tvGetOtp = findViewById(R.id.tv_get_otp);
        etInputOtp = findViewById(R.id.et_input_otp);

        rllLoading = findViewById(R.id.rll_loading);
        lnlContainer = findViewById(R.id.lnl_container);

        tvAuthen.setOnClickListener(this);
        tvGetOtp.setOnClickListener(this);
        // Tapping the outer container dismisses the keyboard.
        lnlContainer.setOnClickListener(this);
    }

    /**
     * Suppresses the restricted-API lint check for the setDefaultDisplayHomeAsUpEnabled call
     * below.
     */
    @SuppressLint("RestrictedApi")
    private void initToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Xác thực");
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just closes the screen without setting a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_input_otp:
                etInputOtp.setSelectAllOnFocus(true);
                break;
            case R.id.lnl_container:
                Util.hideKeyboard(this);
                break;
            case R.id.tv_authen:
                validateOtp();
                break;
            case R.id.tv_get_otp:
                getOtp();
                break;
        }
    }

    private void getOtp() {
        // With no connection, only a toast is shown and the presenter is not called.
        if (Util.isNetworkConnected()) {
            // The old error text is hidden before the request starts, so a stale failure message
            // is not shown while loading.
            hideErrorMsg();
            showLayoutLoading();
            String sessionId = getIntent().getStringExtra(Constant.SESSION_ID);
            otpAuthenticationPresenter.getOtp(sessionId);
        } else {
            Toast.makeText(this, getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
    }

    private void validateOtp() {
        if (Util.isNetworkConnected()) {
            // The trimmed length only rejects blank input; the untrimmed text is what gets sent,
            // so " 1234 " reaches the presenter with its spaces.
            if (etInputOtp.getText().toString().trim().length() > 0) {
                showLayoutLoading();
                hideErrorMsg();
                String sessionId = getIntent().getStringExtra(Constant.SESSION_ID);
                String otp = etInputOtp.getText().toString();
                otpAuthenticationPresenter.validateOtp(sessionId, otp);
            } else {
                Toast.makeText(this, getString(R.string.require_input), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
    }

    private void showLayoutLoading() {
        rllLoading.setVisibility(View.VISIBLE);
    }

    private void hideLayoutLoading() {
        rllLoading.setVisibility(View.GONE);
    }

    private void showErrorMsg(String msg) {
        tvNotiMsg.setText(msg);
        tvNotiMsg.setVisibility(View.VISIBLE);
    }

    private void hideErrorMsg() {
        // INVISIBLE rather than GONE keeps the message's space in the layout, so the views around
        // it do not shift.
        tvNotiMsg.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onValidateOtpSuccess() {
        hideLayoutLoading();
        hideErrorMsg();
        Intent returnIntent = new Intent();
        // The caller reads this boolean extra from the result intent; setResult must run before
        // finish for it to be delivered.
        returnIntent.putExtra(Constant.LOGIN_SUCCESS_RESULT, true);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onValidateOtpFail(String msgError, String errorCodeName) {
        hideLayoutLoading();
        showErrorMsg(msgError);
        // An expired session cannot be retried here, so the error is also toasted, since the
        // inline text disappears with the screen, and the activity closes without setting a
        // result.
        if(errorCodeName.equals(Constant.SESSION_EXPIRIED_MSG)){
            Toast.makeText(this, msgError, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onGetOtpSuccess(String msg) {
        hideLayoutLoading();
        hideErrorMsg();
        // On success, the message appears only as a toast and the inline message stays hidden.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onGetOtpFail(String msgError) {
        hideLayoutLoading();
        showErrorMsg(msgError);
    }
}
