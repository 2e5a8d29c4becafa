// Stand-in for the cloud SDK (com.tuya): a gateway pairing run, written from the app's call sites.
package com.tuya.smart.sdk.api.bluemesh;

public interface ITuyaBlueMeshActivator {
    void start();

    void stop();
}
