/*
 * Gson model for an account-list payload, with the accounts under "arrData" and a message under
 * "msg". When Gson is set to require @Expose, only these annotated fields are read or written.
 */
package com.selrelia.otp.dtos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AccountListDto {

    @Expose
    @SerializedName("arrData")
    private ArrayList<AccountDto> accountDtos;

    @Expose
    @SerializedName("msg")
    String msg;

    public ArrayList<AccountDto> getAccountDtos() {
        return accountDtos;
    }

    public void setAccountDtos(ArrayList<AccountDto> accountDtos) {
        this.accountDtos = accountDtos;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
