/*
 * Applies a device notification to the in-memory device map. It finds the device by the low byte
 * of the source address and, when the first parameter byte is 0x01, reads a product id from the
 * next two bytes. A changed product id renames the device, saves its new type through DeviceDao
 * and refreshes it.
 */
package unnamed;

import com.telink.bluetooth.light.NotificationInfo;

public class NotificationParser {

    public static MeshDevice handleNotification(NotificationInfo data) {
        int id = data.src & 0xFF;
        byte[] params = data.params;
        MeshDevice device = MeshState.devices.get(id);

        if (device == null || params[0] != 0x01) {
            return device;
        }

        // The two bytes are read big-endian, so params 01 A0 FF give pid 0xA0FF.
        int pid = ((params[1] & 0xFF) << 8) + (params[2] & 0xFF);

        if (device.type != pid) {
            String name = DeviceResources.getDeviceName(pid);
            device.type = pid;
            device.name = name + "-" + Integer.toString(id);
            MeshState.devices.put(device.meshAddress, device);
            DeviceDao.getInstance().updateType(device);
            device.refresh();

        } else {
            device.refresh();
        }
        return device;
    }
}
