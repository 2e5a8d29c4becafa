package unnamed;

public class ByteUtils {

    /**
     * Two lower-case hex digits per byte, no separator: {0x0A, (byte) 0xFF} gives "0aff". Null gives
     * "".
     */
    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
