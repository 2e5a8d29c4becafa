// Stand-in for the cloud SDK (com.tuya): the answer to creating a mesh, written from the app's call sites.
package com.tuya.smart.sdk.api.bluemesh;

import com.tuya.smart.sdk.bean.BlueMeshBean;

public interface IBlueMeshCreateCallback {
    void onSuccess(BlueMeshBean meshBean);

    void onError(String code, String error);
}
