/*
 * Listener for the account-list call: success delivers the accounts as an ArrayList of AccountDto,
 * and failure delivers a message.
 */
package com.selrelia.otp.responses;

import com.selrelia.otp.dtos.AccountDto;

import java.util.ArrayList;

public interface OnResultApiGetAccountList {
    void onResultApiGetAccountListSuccess(ArrayList<AccountDto> content);
    void onResultApiGetAccountListFail(String message);
}
