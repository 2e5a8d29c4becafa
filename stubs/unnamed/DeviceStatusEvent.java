// Stand-in for the mesh SDK's device status event (package unnamed in the app's imports): a change of
// the connection or of a mesh update, told by the DeviceInfo's status.
package unnamed;

import com.telink.bluetooth.light.DeviceInfo;
import com.telink.util.Event;

public class DeviceStatusEvent extends Event<String> {

    private final DeviceInfo deviceInfo;
    private final String message;

    public DeviceStatusEvent(String type, DeviceInfo deviceInfo, String message) {
        super(type);
        this.deviceInfo = deviceInfo;
        this.message = message;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public String getMessage() {
        return message;
    }
}
