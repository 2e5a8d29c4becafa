package unnamed;

/**
 * Picks the colour command the music service sends for an FFT frame of the Visualizer.
 */
public class ColorPatternPicker {

    /**
     * Mean magnitude of the frame's complex bins (bytes 2 and up, real and imaginary in turn), 0
     * for silence. An empty frame gives -1.
     */
    public static int checksumOf(byte[] fft) {
        if (fft == null || fft.length < 4) {
            return -1;
        }
        double sum = 0;
        int bins = 0;
        for (int i = 2; i + 1 < fft.length; i += 2) {
            sum += Math.hypot(fft[i], fft[i + 1]);
            bins++;
        }
        return (int) Math.round(sum / bins);
    }

    /**
     * An 0xE2 colour payload for a level of 0..100, laid out as MeshCommands.sendRgbCommand's: the
     * hue follows the level, and byte 6 is left 0 for the caller.
     */
    public static byte[] pickPattern(int level) {
        ColorUtils.HsvColor color = new ColorUtils.HsvColor(Math.max(0, Math.min(level, 100)) / 100.0 * 0.9, 1.0, 1.0);
        return new byte[]{0x09, (byte) color.red(), (byte) color.green(), (byte) color.blue(), 0x00, 0x00, 0x00, 0x01, 0x07};
    }
}
