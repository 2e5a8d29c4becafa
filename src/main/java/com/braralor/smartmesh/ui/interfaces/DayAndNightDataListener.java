/*
 * Success and failure callbacks for loading a DeviceStatus and for saving, where save callbacks
 * also receive an isSwitch flag.
 */
package com.braralor.smartmesh.ui.interfaces;

import unnamed.DeviceStatus;

public interface DayAndNightDataListener {

    void getDataSuccess(DeviceStatus deviceStatus);
    void getDataFail(String error);

    void saveDataSuccess(boolean isSwitch);
    void saveDataFail(String error, boolean isSwitch);
}
