/*
 * Shows the user's accounts and their OTP codes in a swipe-to-refresh list, loaded through
 * homePresenter, which answers through the HomeView callbacks. A load is started by onStart with
 * GET_DATA, by a swipe, the refresh menu item or the adapter's timeout with REFRESH_OTP, and by
 * onActivityResult after a successful add-account flow. Each callback switches between the loading
 * layout, the empty layout, the error text and the list, and stops the swipe spinner. Deleting
 * goes through a confirm dialog, then homePresenter.deleteAccount under a progress dialog, and a
 * successful delete reloads the list. accountDtos is the list the adapter displays, so adapter
 * click positions index straight into it.
 */
package com.selrelia.otp.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrelia.otp.R;
import com.selrelia.otp.adapters.AccountAdapter;
import com.selrelia.otp.dtos.AccountDto;
import com.selrelia.otp.impls.HomePresenterImpl;
import com.selrelia.otp.presenters.HomePresenter;
import com.selrelia.otp.utils.Constant;
import com.selrelia.otp.utils.Util;
import com.selrelia.otp.views.HomeView;

import java.util.ArrayList;

public class HomeActivity extends AppCompatActivity implements HomeView, AccountAdapter.OnClickItemAccount {
    private static final String TAG = "HomeActivity";

    /**
     * The spinner is turned on by the swipe gesture or by refreshOtp, and is turned off by either
     * load callback or by the offline branches.
     */
    protected SwipeRefreshLayout swipeContainer;

    //progress layout
    private ProgressDialog progressDialog;
    private LinearLayout lnlLayoutLoading;
    private LinearLayout lnlLayoutEmpty;
    private TextView tvErrorMsg;

    private RecyclerView rcvAccountList;
    private LinearLayoutManager linearLayoutManager;
    private AccountAdapter accountAdapter;
    /**
     * The adapter is handed this same list object, so a position reported by the adapter callbacks
     * is a valid index here only while the two stay in step.
     */
    private ArrayList<AccountDto> accountDtos;
    private HomePresenter homePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Built before initViews and initData, so the listeners set up there can already call it.
        homePresenter = new HomePresenterImpl(this);
        initViews();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, so coming back from another screen reloads
        // the list too.
        getData();
    }

    @Override
    protected void onDestroy() {
        // Detaching the adapter recycles the rows, which cancels their countdown timers.
        rcvAccountList.setAdapter(null);
        super.onDestroy();
    }

    private void initViews() {
        swipeContainer = findViewById(R.id.swipe_container);
        rcvAccountList = findViewById(R.id.rcv_account_list);
        lnlLayoutLoading = findViewById(R.id.lnl_loading);
        lnlLayoutEmpty = findViewById(R.id.lnl_empty);
        tvErrorMsg = findViewById(R.id.tv_error_msg);

        // Not cancelable, so the user cannot dismiss it while a delete is running. Only the two
        // delete callbacks hide it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.txt_progressing));
        progressDialog.setCancelable(false);

        // Setup refresh listener which triggers new data loading
        swipeContainer.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent));
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, no presenter callback will come, so the spinner started by the gesture
                // must be stopped here.
                if (Util.isNetworkConnected()) {
                    // Swipe, the menu refresh and the countdown timeout pass REFRESH_OTP. The
                    // first load and the post-login load pass GET_DATA.
                    homePresenter.getAccountList(Constant.REFRESH_OTP);
                } else {
                    hideLayoutLoading();
                    swipeContainer.setRefreshing(false);
                    Toast.makeText(HomeActivity.this, getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    private void initData() {
        // Created once. Later loads replace the list through updateAccountList rather than through
        // a new adapter.
        accountDtos = new ArrayList<>();
        accountAdapter = new AccountAdapter(this, this);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        accountAdapter.setAccountDtos(accountDtos);
        rcvAccountList.setLayoutManager(linearLayoutManager);
        rcvAccountList.setAdapter(accountAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                refreshOtp();
                return true;
            case R.id.action_add_account:
                addAccount();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Offline on this path shows the persistent error text rather than a toast, because the list
     * may still be empty.
     */
    private void getData() {
        if (Util.isNetworkConnected()) {
            homePresenter.getAccountList(Constant.GET_DATA);
        } else {
            hideLayoutLoading();
            showErrorMsg(getString(R.string.require_internet));
        }
    }



    /***
     * Inner method
     */

    private void updateAccountList(ArrayList<AccountDto> accountDtos) {
        // Empties the list the adapter holds now, then points the field at the presenter's list
        // and hands that to the adapter, so both share one object again. Example: with 3 old rows
        // and a 2-item result, the old list is emptied and the field and adapter both end up on
        // the 2-item list.
        this.accountDtos.clear();
        this.accountDtos = accountDtos;
        Log.d(TAG, "updateAccountList: " + this.accountDtos.size());
        Log.d(TAG, "accountDtos: " + accountDtos.size());
        accountAdapter.setAccountDtos(this.accountDtos);
        accountAdapter.notifyDataSetChanged();
    }

    private void addAccount() {
        Intent intent = new Intent(this, LoginActivity.class);
        // The request code must match the check in onActivityResult, or the post-login reload never
        // runs.
        startActivityForResult(intent, Constant.REQUEST_CODE);
    }

    private void refreshOtp() {
        if (Util.isNetworkConnected()) {
            // The menu path does not come from a swipe, so the spinner is started by hand. One of
            // the load callbacks stops it.
            swipeContainer.setRefreshing(true);
            homePresenter.getAccountList(Constant.REFRESH_OTP);
        } else {
            // Offline, the current list stays on screen and only a toast is shown.
            hideLayoutLoading();
            Toast.makeText(this, getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
    }


    private void showLayoutLoading() {
        lnlLayoutLoading.setVisibility(View.VISIBLE);
    }

    private void hideLayoutLoading() {
        lnlLayoutLoading.setVisibility(View.GONE);
    }

    private void showLayoutEmpty() {
        lnlLayoutEmpty.setVisibility(View.VISIBLE);
    }

    private void hideLayoutEmpty() {
        lnlLayoutEmpty.setVisibility(View.GONE);
    }

    private void showAccountList() {
        rcvAccountList.setVisibility(View.VISIBLE);
    }

    private void hideLayoutAccountList() {
        rcvAccountList.setVisibility(View.GONE);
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

    private void showErrorMsg(String msg) {
        tvErrorMsg.setText(msg);
        tvErrorMsg.setVisibility(View.VISIBLE);
    }

    private void hideErrorMsg() {
        tvErrorMsg.setVisibility(View.GONE);
    }


    /***
     * Override call back from presenter
     */

    @Override
    public void onGetAccountListSuccess(ArrayList<AccountDto> result) {
        // The loading layout, the swipe spinner and an earlier error message are cleared on
        // success, whichever path started the load.
        hideLayoutLoading();
        hideErrorMsg();
        swipeContainer.setRefreshing(false);
        updateAccountList(result);
        // An empty result hides the list and shows the empty layout, and any other size does the
        // reverse. Example: 0 accounts gives the empty layout, and 2 accounts give the list.
        if (result.size() == 0) {
            hideLayoutAccountList();
            showLayoutEmpty();
        } else {
            hideLayoutEmpty();
            showAccountList();
        }
    }

    @Override
    public void onGetAccountListFail(String msgError) {
        // The list keeps its previous rows. Only the error text and the stopped spinner change.
        hideLayoutLoading();
        showErrorMsg(msgError);
        swipeContainer.setRefreshing(false);
    }

    @Override
    public void onDeleteAccountSuccess(String msg) {
        hideDialogProgressing();
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        // A successful delete reloads the whole list with GET_DATA, so the deleted row is dropped
        // by the server's answer, not by a local removal.
        getData();
    }

    @Override
    public void onDeleteAccountFail(String msgError) {
        hideDialogProgressing();
        Toast.makeText(this, msgError, Toast.LENGTH_SHORT).show();
    }


    /***
     * Override call back from adapter account
     */

    @Override
    public void onClickCopyAccount(int position) {
        // The position comes from the adapter and indexes the shared list.
        String otp = accountDtos.get(position).getOtp();
        Util.copyText(this, otp);
        Toast.makeText(this, "Copy mã OTP(" + otp + ") thành công", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClickDeleteAccount(int position) {
        // The display name is used only for the dialog text. The userId is what the delete request
        // sends.
        showDialogDelete(accountDtos.get(position).getDisplayName(), accountDtos.get(position).getUserId());
    }

    @Override
    public void onRemainingTimeOut() {
        // When offline, the timeout is skipped without a toast because the user did not start it.
        if (Util.isNetworkConnected()) {
            homePresenter.getAccountList(Constant.REFRESH_OTP);
        }
    }


    /***
     * Call back result
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Constant.REQUEST_CODE && resultCode == RESULT_OK) {
            // The extra defaults to false, so a result without it does not reload.
            boolean isLoginSuccess = data.getBooleanExtra(Constant.LOGIN_SUCCESS_RESULT, false);
            if (isLoginSuccess) {
                // The only path that shows the loading layout. Either load callback hides it.
                showLayoutLoading();
                homePresenter.getAccountList(Constant.GET_DATA);
            }
        }
    }

    /***
     * Dialog
     */

    private void showDialogDelete(final String nickName, final long userId) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with a null root, because the dialog supplies the parent when setView is used.
        View dialogView = inflater.inflate(R.layout.dialog_disconnect_account, null);
        dialogView.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        dialogBuilder.setView(dialogView);

        TextView tvTitle = dialogView.findViewById(R.id.tv_title);
        TextView tvYes = dialogView.findViewById(R.id.tv_yes);
        TextView tvNo = dialogView.findViewById(R.id.tv_no);

        tvTitle.setText("Bạn có chắc muốn hủy kết nối với tài khoản \"" + nickName + "\" không?");

        // Created before the listeners are set, and final, so both anonymous listeners can dismiss
        // it.
        final AlertDialog alertDialog = dialogBuilder.create();

        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                // The progress dialog stays up until onDeleteAccountSuccess or onDeleteAccountFail
                // dismisses it.
                showDialogProgressing();
                homePresenter.deleteAccount(userId);
            }
        });

        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }


}
