// Stand-in for the cloud SDK (com.tuya): one mesh in the cloud, written from the app's call sites.
package com.tuya.smart.sdk.api.bluemesh;

import com.tuya.smart.android.hardware.model.IControlCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;
import java.util.List;

public interface ITuyaBlueMesh {
    void removeMesh(IResultCallback callback);

    void renameMesh(String name, IResultCallback callback);

    void addSubDev(String uuid, String nodeId, String productId, String version, IAddSubDevCallback callback);

    void renameMeshSubDev(String devId, String name, IResultCallback callback);

    void removeMeshSubDev(String devId, IResultCallback callback);

    BlueMeshSubDevBean getMeshSubDevBean(String devId);

    BlueMeshSubDevBean getMeshSubDevBeanByNodeId(String nodeId);

    List<BlueMeshSubDevBean> getMeshSubDevList();

    void getSubDevList(IBlueMeshGetSubDevListCallback callback);

    void getRoomAndGroupList(IGetMeshRoomAndGroupListCallback callback);

    void addGroup(String name, String productId, String localId, IAddGroupCallback callback);

    void publishRawData(byte[] data, IControlCallback callback);

    void publishDps(String nodeId, String dps, IControlCallback callback);

    void broadcastDps(String dps, IControlCallback callback);

    void registerMeshDevListener(IMeshDevListener listener);

    void unRegisterMeshDevListener();
}
