/*
 * Extends MeshDevice with MAC, firmware and hardware version strings, all starting empty, plus a
 * SparseArray of DeviceIndex properties.
 */
package unnamed;

import android.util.SparseArray;

public class DetailedDevice extends MeshDevice {
    /**
     * MAC地址
     */
    public String mac = "";

    /**
     * 固件版本
     */
    public String firmwareVersion = "";

    /**
     * 硬件版本
     */
    public String hardwareVersion = "";

    public SparseArray<DeviceIndex> properties = new SparseArray<DeviceIndex>();
}
