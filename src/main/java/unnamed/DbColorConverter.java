package unnamed;

/**
 * Turns the mean power of a sound frame (10·log10 scale) into a light colour for the music
 * service.
 */
public class DbColorConverter {

    /**
     * Silence (0 or below, or NaN) gives black. Louder frames go from red towards violet as the
     * level rises to 50, and stay there above it.
     */
    public ColorUtils.HsvColor toColor(double db) {
        if (!(db > 0)) {
            return new ColorUtils.HsvColor(0.0, 0.0, 0.0);
        }
        double hue = Math.min(db, 50.0) / 50.0 * 0.9;
        return new ColorUtils.HsvColor(hue, 1.0, 1.0);
    }
}
