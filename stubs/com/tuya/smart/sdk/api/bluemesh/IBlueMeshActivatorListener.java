// Stand-in for the cloud SDK (com.tuya): the progress of pairing a gateway, written from the app's call sites.
package com.tuya.smart.sdk.api.bluemesh;

import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;

public interface IBlueMeshActivatorListener {
    void onSuccess(BlueMeshSubDevBean subDev);

    void onFailure(String code, String error);

    void onStep(String step, Object data);
}
