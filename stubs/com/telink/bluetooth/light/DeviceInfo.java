// Stand-in for the mesh SDK's DeviceInfo (com.telink.bluetooth.light): a light as a scan, a login or
// a mesh update reports it (status 3 logged in, 4 offline, 10 mesh update completed, 12 update failed).
package com.telink.bluetooth.light;

public class DeviceInfo {

    public int status;
    public String macAddress;
    public String validMacAddress;
    public int productUUID;
    public int meshUUID;
    public int meshAddress;
    public String firmwareRevision;
}
