package unnamed;

public class IntEncoder {

    /**
     * Cloud node id of a mesh address: upper-case hex of its 16 bits, at least two digits, so
     * Integer.parseInt(nodeId, 16) gives the address back. 10 gives "0A", 0x8001 gives "8001".
     */
    public static String encodeShort(int value) {
        return String.format("%02X", value & 0xFFFF);
    }
}
