// Stand-in for the cloud SDK (com.tuya): the answer to adding a sub-device, written from the app's call sites.
package com.tuya.smart.sdk.api.bluemesh;

import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;

public interface IAddSubDevCallback {
    void onSuccess(BlueMeshSubDevBean subDev);

    void onError(String code, String error);
}
