// Stand-in for the cloud SDK (com.tuya): the answer to a password reset, written from the app's call sites.
package com.tuya.smart.android.user.api;

public interface IResetPasswordCallback {
    void onSuccess();

    void onError(String code, String error);
}
