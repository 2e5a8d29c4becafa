/*
 * Mutable state record whose int fields start at -1 and flags at false.
 */
package unnamed;

public class DeviceStatus {

    public int brightness = -1, temperature = -1, saturation = -1;
    public boolean powerOn = false;
    public int mode = -1;
    public int speed = -1;
    public int scene = -1;
    public boolean online = false;
}
