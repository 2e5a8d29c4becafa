/*
 * Plain holder of a code, a label and a string-to-string property map that starts empty.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class ExtraData {

    public int code;
    public Map<String, String> properties;
    public String label;

    public ExtraData() {
        this.properties = new HashMap<>();
    }
}
