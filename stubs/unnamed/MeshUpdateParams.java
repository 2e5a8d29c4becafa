// Stand-in for the mesh SDK's mesh update parameters (package unnamed in the app's imports): the light
// (deviceInfo, with the address it is to take) leaves the factory mesh (factoryName, factoryPassword)
// for the mesh localName with password.
package unnamed;

import com.telink.bluetooth.light.DeviceInfo;

public class MeshUpdateParams {

    public String factoryName;
    public String factoryPassword;
    public String localName;
    public String password;
    public DeviceInfo deviceInfo;

    public void setFactoryName(String factoryName) {
        this.factoryName = factoryName;
    }

    public void setFactoryPassword(String factoryPassword) {
        this.factoryPassword = factoryPassword;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
