// Stand-in for the cloud SDK (com.tuya): the answer to a named cloud API request, written from the app's call sites.
package com.tuya.smart.sdk.api;

public interface IRequestCallback {
    void onSuccess(Object result);

    void onFailure(String code, String error);
}
