// Stand-in for the cloud SDK (com.tuya): the answer to a group's member list, written from the app's call sites.
package com.tuya.smart.sdk.api.bluemesh;

import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;
import java.util.List;

public interface IGroupDevCallback {
    void onSuccess(List<BlueMeshSubDevBean> subDevs);

    void onError(String code, String error);
}
