// Stand-in for the Facebook SDK (Facebook sign-in can't be had here): see the README.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
