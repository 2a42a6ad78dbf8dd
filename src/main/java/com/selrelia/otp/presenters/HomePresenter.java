/*
 * Declares home-screen actions: loading accounts for an action type and deleting one by user id.
 */
package com.selrelia.otp.presenters;

public interface HomePresenter {
    void getAccountList(String  actionType);
    void deleteAccount(long userId);
}
