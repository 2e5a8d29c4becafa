// Stand-in for the mesh SDK's error event (package unnamed in the app's imports). The stand-in lights
// raise no Bluetooth errors, so nothing sends it; the app's listeners cast to it.
package unnamed;

import com.telink.util.Event;

public class MeshErrorEvent extends Event<String> {

    public MeshErrorEvent(String type) {
        super(type);
    }
}
