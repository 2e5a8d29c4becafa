// Stand-in for the cloud SDK (com.tuya): the answer to a gateway pairing-token request, written from the app's call sites.
package com.tuya.smart.sdk.api;

public interface ITuyaActivatorGetToken {
    void onSuccess(String token);

    void onFailure(String code, String error);
}
