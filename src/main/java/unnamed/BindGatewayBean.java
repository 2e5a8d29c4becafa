/*
 * Plain holder linking a Wi-Fi gateway device ID, mesh ID, SSID and BLE gateway device ID;
 * toString prints them under labels that differ from the field names.
 */
package unnamed;

public class BindGatewayBean {
    public String gatewayWifiDevId;
    public int meshId;
    public String ssid;
    public String gatewayBleDevId;

    @Override
    public String toString() {
        return "BindGatewayBean{" +
                "mGatewayWiFiDevId='" + gatewayWifiDevId + '\'' +
                ", meshId=" + meshId +
                ", SSID='" + ssid + '\'' +
                ", mGatewayBLEDevId='" + gatewayBleDevId + '\'' +
                '}';
    }
}
