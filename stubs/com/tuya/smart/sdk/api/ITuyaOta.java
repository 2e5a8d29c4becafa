// Stand-in for the cloud SDK (com.tuya): a firmware update of one device, written from the app's call sites.
package com.tuya.smart.sdk.api;

public interface ITuyaOta {
    void setOtaListener(IOtaListener listener);

    void startOta();

    void onDestroy();
}
