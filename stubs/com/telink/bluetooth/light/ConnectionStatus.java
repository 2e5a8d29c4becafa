// Stand-in for the mesh SDK's ConnectionStatus (com.telink.bluetooth.light): a light is on, off or offline.
package com.telink.bluetooth.light;

public enum ConnectionStatus {
    ON, OFF, OFFLINE
}
