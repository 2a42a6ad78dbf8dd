/*
 * Screen-side callbacks for the home screen's account-list and delete results, each split into a
 * success and a failure method.
 */
package com.selrelia.otp.views;

import com.selrelia.otp.dtos.AccountDto;

import java.util.ArrayList;

public interface HomeView {
    void onGetAccountListSuccess(ArrayList<AccountDto> content);
    void onGetAccountListFail(String message);

    void onDeleteAccountSuccess(String content);
    void onDeleteAccountFail(String message);
}
