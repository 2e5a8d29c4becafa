// Stand-in for the cloud SDK (com.tuya): the answer to a mesh's sub-device list, written from the app's call sites.
package com.tuya.smart.sdk.api.bluemesh;

import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;
import java.util.ArrayList;

public interface IBlueMeshGetSubDevListCallback {
    void onSuccess(ArrayList<BlueMeshSubDevBean> subDevs);

    void onError(String code, String error);
}
