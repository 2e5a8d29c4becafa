/*
 * Callbacks for a device sync: a start signal, then either a SparseArray of DeviceBindInfo or an
 * error string.
 */
package com.braralor.smartmesh.ui.interfaces;

import android.util.SparseArray;

import unnamed.DeviceBindInfo;

public interface SynDevFormListener {
    void onSynDevStart();
    void onSynDevSuccess(SparseArray<DeviceBindInfo> meshDeviceSparseArray);
    void onSynDevFail(String errorInfo);
}
