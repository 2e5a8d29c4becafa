// Stand-in for the mesh SDK's parameter factory (package unnamed in the app's imports).
package unnamed;

public class ParameterFactory {

    public static ConnectParameters createAutoConnectParameters() {
        return new ConnectParameters();
    }

    public static RefreshNotifyParameters createAutoRefreshParameters() {
        return new RefreshNotifyParameters();
    }
}
