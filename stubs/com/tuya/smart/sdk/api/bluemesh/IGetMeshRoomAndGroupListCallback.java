// Stand-in for the cloud SDK (com.tuya): the answer to a mesh's rooms and groups, written from the app's call sites.
package com.tuya.smart.sdk.api.bluemesh;

import com.tuya.smart.sdk.bean.BlueMeshGroupBean;
import com.tuya.smart.sdk.bean.BlueMeshRoomBean;
import java.util.List;

public interface IGetMeshRoomAndGroupListCallback {
    void onSuccess(List<BlueMeshRoomBean> rooms, List<BlueMeshGroupBean> groups);

    void onError(String code, String error);
}
