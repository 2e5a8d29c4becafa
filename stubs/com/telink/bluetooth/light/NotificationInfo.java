// Stand-in for the mesh SDK's NotificationInfo (com.telink.bluetooth.light): a light's answer,
// its source address and parameter bytes.
package com.telink.bluetooth.light;

public class NotificationInfo {

    public int src;
    public byte[] params;

    public NotificationInfo(int src, byte[] params) {
        this.src = src;
        this.params = params;
    }
}
