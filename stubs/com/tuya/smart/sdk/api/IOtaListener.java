// Stand-in for the cloud SDK (com.tuya): the progress of a firmware update, written from the app's call sites.
package com.tuya.smart.sdk.api;

public interface IOtaListener {
    void onSuccess(int type);

    void onFailure(int type, String code, String error);

    void onProgress(int type, int progress);
}
