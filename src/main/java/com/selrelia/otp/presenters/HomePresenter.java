package com.selrelia.otp.presenters;

public interface HomePresenter {
    void getAccountList(String  requestCode);
    void deleteAccount(long accountId);
}
