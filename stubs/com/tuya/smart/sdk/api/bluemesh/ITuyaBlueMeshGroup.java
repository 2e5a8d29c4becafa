// Stand-in for the cloud SDK (com.tuya): one group of a mesh, written from the app's call sites.
package com.tuya.smart.sdk.api.bluemesh;

import com.tuya.smart.sdk.api.IResultCallback;

public interface ITuyaBlueMeshGroup {
    void renameGroup(String name, IResultCallback callback);

    void addDevice(String devId, IResultCallback callback);

    void removeDevice(String devId, IResultCallback callback);

    void dismissGroup(IResultCallback callback);

    void getGroupDevList(IGroupDevCallback callback);
}
