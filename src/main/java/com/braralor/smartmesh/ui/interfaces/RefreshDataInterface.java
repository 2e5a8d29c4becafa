/*
 * Refresh hooks for everything, for a single MeshDevice, or for groups.
 */
package com.braralor.smartmesh.ui.interfaces;

import unnamed.MeshDevice;

public interface RefreshDataInterface {
    void refreshData();

    void refreshData(MeshDevice meshDevice);

    void refreshGroup();

}
