/*
 * Callbacks delivering a MeshNetInfo on success or a message on failure.
 */
package com.braralor.smartmesh.ui.interfaces;

import unnamed.MeshNetInfo;

public interface ReQuestMeshNetNameListener {
    void onMeshNetNameSuccess(MeshNetInfo meshNetInfo);
    void onMeshNetNameFail(String msg);
}
