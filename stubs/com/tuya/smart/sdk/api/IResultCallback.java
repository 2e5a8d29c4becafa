// Stand-in for the cloud SDK (com.tuya): the answer to a cloud request without a result, written from the app's call sites.
package com.tuya.smart.sdk.api;

public interface IResultCallback {
    void onSuccess();

    void onError(String code, String error);
}
