package com.braralor.smartmesh.service;

import com.telink.bluetooth.light.LightService;

/**
 * The app's light service. Instance() is null until the service has been created.
 */
public class TelinkLightService extends LightService {

    private static TelinkLightService instance;

    public static TelinkLightService Instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }
}
