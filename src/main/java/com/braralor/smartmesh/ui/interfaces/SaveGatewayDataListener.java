/*
 * Result callbacks for saving gateway data: Success takes nothing, Fail takes a message.
 */
package com.braralor.smartmesh.ui.interfaces;

public interface SaveGatewayDataListener {
    void Success();
    void Fail(String msg);
}
