package unnamed;

import android.util.SparseArray;

import com.telink.bluetooth.light.ConnectionStatus;

/**
 * A device of the current mesh, kept in MeshState.devices under its mesh address and stored in
 * device_table by DeviceDao.
 */
public class MeshDevice {
    public int meshAddress;
    /** 16-bit product type: family in the high byte, shape in the low byte (DeviceResources). */
    public int type;
    public String name;
    /** Cloud device id. */
    public String devId;
    /** Cloud product id, which CodeTable maps to the device family. */
    public String productId;
    public String firmware;
    public String macAddress;
    public ConnectionStatus connectionStatus;
    public int brightness;
    public DeviceStatus deviceStatus;
    /** Sunrise/sunset settings, in the DeviceStatus fields SmartJsonUtils' day/night methods use. */
    public DeviceStatus dayNightBean;
    public SparseArray<AlarmBean> alarms = new SparseArray<AlarmBean>();
    public SparseArray<DeviceIndex> indexes;
    public String channelOne;
    public String channelTwo;
    public String channelThree;
    public String channelFour;
    public String channelFive;
    /** Icon for the current type and connection status; set by refresh. */
    public int iconResId;

    /**
     * Brings the derived fields up to date after type or connectionStatus changed.
     */
    public void refresh() {
        iconResId = DeviceResources.getDeviceIcon(this);
    }

    /**
     * Asks the device for its status, so an online device reports back.
     */
    public void checkOnline() {
        MeshCommands.sendStatusRequest(meshAddress);
    }
}
