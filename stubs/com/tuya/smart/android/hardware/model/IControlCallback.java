// Stand-in for the cloud SDK (com.tuya): the answer to a command published through the cloud, written from the app's call sites.
package com.tuya.smart.android.hardware.model;

public interface IControlCallback {
    void onSuccess();

    void onError(String code, String error);
}
