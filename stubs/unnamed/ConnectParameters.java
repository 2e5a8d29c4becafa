// Stand-in for the mesh SDK's connect parameters (package unnamed in the app's imports): the mesh
// name and password to log in with. The stand-in logs in at once, so the timeout and the notification
// switch are kept but not needed.
package unnamed;

public class ConnectParameters {

    public String meshName;
    public String password;
    public int timeoutSeconds;
    public boolean autoEnableNotification;

    public void setMeshName(String meshName) {
        this.meshName = meshName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public void setAutoEnableNotification(boolean autoEnableNotification) {
        this.autoEnableNotification = autoEnableNotification;
    }
}
