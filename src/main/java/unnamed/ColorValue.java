/*
 * Plain record of a color value, name, number and time; toString prints the last two labels with
 * no colon before their values.
 */
package unnamed;

public class ColorValue {
    public int colorValue;
    public String colorName;
    public int colorNumber;
    public long colorTime;

    @Override
    public String toString() {
        return "mColorValues:" + colorValue + ",mColorName:" + colorName + ",mColorNumber" + colorNumber + "," +
                "mColorTime" + colorTime;
    }
}
