// Stand-in for the mesh SDK's refresh parameters (package unnamed in the app's imports): how many
// online-status reports the lights send, and how many milliseconds apart.
package unnamed;

public class RefreshNotifyParameters {

    public int refreshRepeatCount;
    public int refreshInterval;

    public void setRefreshRepeatCount(int refreshRepeatCount) {
        this.refreshRepeatCount = refreshRepeatCount;
    }

    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }
}
