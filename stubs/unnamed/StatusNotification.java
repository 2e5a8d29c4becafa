// Stand-in for the mesh SDK's online-status notification (package unnamed in the app's imports): each
// StatusItem is one light's report. status is 0 for an offline light and 1 for an online one;
// connectionStatus tells on or off; brightness is in percent; type is the light's mesh UUID (its
// device type); color is its colour as 0xAARRGGBB. temperature, version, rssi, pir and flag are read
// by the app but not reported by the stand-in lights (0).
package unnamed;

import com.telink.bluetooth.light.ConnectionStatus;

public class StatusNotification {

    public static class StatusItem {
        public int meshAddress;
        public int status;
        public ConnectionStatus connectionStatus;
        public int brightness;
        public int type;
        public int color;
        public int temperature;
        public int version;
        public int rssi;
        public int pir;
        public int flag;
    }
}
