/*
 * Callbacks signalling that a network refresh succeeded, or failed with a message.
 */
package com.braralor.smartmesh.ui.interfaces;

public interface SynchNetworkDataListener {
    void refreshSuccess();
    void refreshFail(String msg);
}
