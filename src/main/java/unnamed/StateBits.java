package unnamed;

public class StateBits {

    /**
     * Splits a channel state value into count entries of 0 or 1, bit i in entry i. For example,
     * (0b110, 3) gives {0, 1, 1}.
     */
    public static byte[] toChannelStates(int value, int count) {
        byte[] states = new byte[count];
        for (int i = 0; i < count; i++) {
            states[i] = (byte) ((value >> i) & 0x01);
        }
        return states;
    }
}
