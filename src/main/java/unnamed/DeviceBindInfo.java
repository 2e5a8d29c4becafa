/*
 * Pairs a mesh address with a type code used for device typing.
 */
package unnamed;

public class DeviceBindInfo {
    public int meshAddress;
    public int typeCode;
}
