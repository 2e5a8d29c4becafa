// Stand-in for the cloud SDK (com.tuya): the answer to a nickname change, written from the app's call sites.
package com.tuya.smart.android.user.api;

public interface IReNickNameCallback {
    void onSuccess();

    void onError(String code, String error);
}
