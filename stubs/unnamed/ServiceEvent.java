// Stand-in for the mesh SDK's service event (package unnamed in the app's imports): the light
// service has started.
package unnamed;

import com.telink.util.Event;

public class ServiceEvent extends Event<String> {

    public ServiceEvent(String type) {
        super(type);
    }
}
