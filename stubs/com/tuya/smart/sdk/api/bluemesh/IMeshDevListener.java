// Stand-in for the cloud SDK (com.tuya): the events of a mesh, written from the app's call sites.
package com.tuya.smart.sdk.api.bluemesh;

import java.util.List;

public interface IMeshDevListener {
    void onDpUpdate(String nodeId, String dps);

    void onStatusChanged(List<String> online, List<String> offline);

    void onRawDataUpdate(byte[] data);

    void onNetworkStatusChanged(String devId, boolean status);
}
