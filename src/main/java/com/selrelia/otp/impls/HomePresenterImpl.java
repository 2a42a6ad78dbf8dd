/*
 * Connects the home screen to ApiServicesImpl for loading the account list and removing an
 * account. Each request starts a new thread that only queues the API call. Results come back later
 * through Retrofit's callbacks and go to the HomeView given at construction. Only a JSON error
 * reports back on the started thread itself.
 */
package com.selrelia.otp.impls;

import com.selrelia.otp.dtos.AccountDto;
import com.selrelia.otp.presenters.HomePresenter;
import com.selrelia.otp.responses.OnResultApiDeleteAccount;
import com.selrelia.otp.responses.OnResultApiGetAccountList;
import com.selrelia.otp.views.HomeView;

import java.util.ArrayList;

public class HomePresenterImpl implements HomePresenter {
    /**
     * Receives every result of this presenter; set once in the constructor.
     */
    private HomeView homeView;

    public HomePresenterImpl(HomeView homeView) {
        this.homeView = homeView;
    }

    /**
     * actionType is passed through unchanged; it becomes both the request's action and the start
     * of its signed text.
     */
    @Override
    public void getAccountList(final String actionType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiServicesImpl.getInstance().getAccountList(new OnResultApiGetAccountList() {
                    @Override
                    public void onResultApiGetAccountListSuccess(ArrayList<AccountDto > accountDtos) {
                        homeView.onGetAccountListSuccess(accountDtos);
                    }

                    @Override
                    public void onResultApiGetAccountListFail(String error) {
                        homeView.onGetAccountListFail(error);
                    }
                }, actionType);
            }
        }).start();
    }

    /**
     * The server's message is forwarded to the view on both success and failure.
     */
    @Override
    public void deleteAccount(final long userId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiServicesImpl.getInstance().deleteAccount(new OnResultApiDeleteAccount() {
                    @Override
                    public void onResultApiDeleteAccountSuccess(String msg) {
                        homeView.onDeleteAccountSuccess(msg);
                    }

                    @Override
                    public void onResultApiDeleteAccountFail(String error) {
                        homeView.onDeleteAccountFail(error);
                    }
                }, userId);
            }
        }).start();
    }
}
