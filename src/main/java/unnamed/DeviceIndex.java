/*
 * Mutable holder for one int index, the value type of device index SparseArrays.
 */
package unnamed;

public class DeviceIndex {
    public int index;
}
