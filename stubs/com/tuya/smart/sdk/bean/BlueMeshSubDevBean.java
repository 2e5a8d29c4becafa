// Stand-in for the cloud SDK (com.tuya): a device of a mesh as the cloud lists it, written from the app's
// call sites. A light has a "bluetooth" module only; a gateway's Wi-Fi side has "wifi" and "bluetooth".
package com.tuya.smart.sdk.bean;

import java.util.Map;

public class BlueMeshSubDevBean {
    private String devId;
    /** A light's mesh address in hex, e.g. "0a"; a gateway's Wi-Fi side uses its devId. */
    private String nodeId;
    private String name;
    private String productId;
    /** Data points: "1" on/off (Boolean), "3" brightness (Integer), and what publishDps sets. */
    private Map<String, Object> dps;
    private ModuleMap moduleMap;

    public String getDevId() {
        return devId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getName() {
        return name;
    }

    public String getProductId() {
        return productId;
    }

    public Map<String, Object> getDps() {
        return dps;
    }

    public ModuleMap getModuleMap() {
        return moduleMap;
    }

    public static class ModuleMap {
        private Module bluetooth;
        private Module wifi;

        public Module getBluetooth() {
            return bluetooth;
        }

        public Module getWifi() {
            return wifi;
        }
    }

    public static class Module {
        private boolean isOnline;
        /** Firmware version, e.g. "1.0.3". */
        private String verSw;

        public boolean getIsOnline() {
            return isOnline;
        }

        public String getVerSw() {
            return verSw;
        }
    }
}
