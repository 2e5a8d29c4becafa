// Stand-in for the mesh SDK's scan event (package unnamed in the app's imports): a light found by a
// scan, or the scan's timeout (no DeviceInfo).
package unnamed;

import com.telink.bluetooth.light.DeviceInfo;
import com.telink.util.Event;

public class ScanEvent extends Event<String> {

    private final DeviceInfo deviceInfo;

    public ScanEvent(String type, DeviceInfo deviceInfo) {
        super(type);
        this.deviceInfo = deviceInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
