// Stand-in for the cloud SDK (com.tuya): the answer to a sign-in, written from the app's call sites.
package com.tuya.smart.android.user.api;

import com.tuya.smart.android.user.bean.User;

public interface ILoginCallback {
    void onSuccess(User user);

    void onError(String code, String error);
}
