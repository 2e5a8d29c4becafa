// Stand-in for the mesh SDK's light event (package unnamed in the app's imports): an event whose
// args are a light's answer (a NotificationInfo: colour, firmware, groups) or the online-status list
// (a List of StatusNotification.StatusItem).
package unnamed;

import com.telink.util.Event;

public class LightEvent extends Event<String> {

    private final Object args;

    public LightEvent(String type, Object args) {
        super(type);
        this.args = args;
    }

    @SuppressWarnings("unchecked")
    public <T> T getArgs() {
        return (T) args;
    }
}
