// Stand-in for the cloud SDK (com.tuya): the answer to a validation-code request, written from the app's call sites.
package com.tuya.smart.android.user.api;

public interface IValidateCallback {
    void onSuccess();

    void onError(String code, String error);
}
