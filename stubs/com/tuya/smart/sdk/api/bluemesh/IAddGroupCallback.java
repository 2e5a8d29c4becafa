// Stand-in for the cloud SDK (com.tuya): the answer to adding a group, written from the app's call sites.
package com.tuya.smart.sdk.api.bluemesh;

public interface IAddGroupCallback {
    void onSuccess(long groupId);

    void onError(String code, String error);
}
