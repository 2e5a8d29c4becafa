package unnamed;

/**
 * Turns a sound level (log10 of the mean sample value) into a light colour for the music page.
 */
public class ColorMapper {

    /**
     * Levels from 2.5 to 5 go once round the hue circle from red; quieter levels stay red and
     * louder ones violet.
     */
    public ColorUtils.HsvColor mapToColor(double level) {
        double hue = (level - 2.5) / 2.5;
        if (!(hue > 0)) {
            hue = 0;
        } else if (hue > 0.9) {
            hue = 0.9;
        }
        return new ColorUtils.HsvColor(hue, 1.0, 1.0);
    }
}
