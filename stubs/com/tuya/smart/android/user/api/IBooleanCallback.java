// Stand-in for the cloud SDK (com.tuya): the answer to an avatar upload, written from the app's call sites.
package com.tuya.smart.android.user.api;

public interface IBooleanCallback {
    void onSuccess();

    void onError(String code, String error);
}
