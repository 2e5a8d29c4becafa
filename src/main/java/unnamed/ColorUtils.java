/*
 * Holds two helpers that do not depend on each other. MsGapTimer is a rate limiter: tryTick
 * succeeds at most once per msGap milliseconds, and the first call always passes. HsvColor keeps
 * one color in two forms: hue, saturation, value and alpha as fractions from 0 to 1, and a packed
 * ARGB int. The HSV constructors and setHsva clamp the components and derive argb from them. The
 * RGB constructors go the other way, through Color.RGBToHSV, so both forms match after
 * construction.
 */
package unnamed;

import android.graphics.Color;

import java.util.Locale;

public class ColorUtils {

    /**
     * Same logic as AppUtils.ThrottleTimer. lastTime starts msGap in the past, so the first
     * tryTick succeeds.
     */
    public static class MsGapTimer {
       private long lastTime = 0;
       private long msGap = 0;

       public MsGapTimer(long msGap) {
           if (msGap < 0) {
               throw new IllegalArgumentException(MsGapTimer.class.getSimpleName() + " Must init with a msGap >= 0");
           }
           this.msGap = msGap;
           lastTime = System.currentTimeMillis() - this.msGap;
       }

       public synchronized boolean tryTick() {
           long now = System.currentTimeMillis();
           if (now - lastTime < msGap) {
               return false;
           }
           lastTime = now;
           return true;
       }
    }

    public static class HsvColor {
        /**
         * Holds hue, saturation, value and alpha. Hue is stored as a fraction of a full turn, not
         * in degrees.
         */
        double[] hsva = new double[4];
        /**
         * Holds an int ARGB value, and the getters cast it back to int.
         */
        long argb = 0;

        @Deprecated
        public HsvColor() {}

        public HsvColor(double hue, double saturation, double brightness, double alpha) {
            setHsva(hue, saturation, brightness, alpha);
        }

        public HsvColor(int r, int g, int b, int a) {
            argb = Color.argb(a, r, g, b);
            float[] hsv = new float[4];
            Color.RGBToHSV(r, g, b, hsv);
            // Converts degrees to a fraction, so 180 becomes 0.5.
            hsv[0] /= 360.0;
            for (int i = 0; i < 3; ++i) {
                hsva[i] = hsv[i];
            }
            // Scales alpha to the 0 to 1 range, so 255 gives 1.0.
            hsva[3] = (float) a / 0xff;
            if (hsva[3] > 1.0) {
                hsva[3] = 1.0;
            } else if (hsva[3] < 0.0) {
                hsva[3] = 0.0;
            }
        }

        public HsvColor(int r, int g, int b) {
            this(r, g, b, 0xff);
        }

        public HsvColor(double hue, double saturation, double brightness) {
            this(hue, saturation, brightness, 1.0);
        }

        public void setHsva(double hue, double saturation, double brightness, double alpha) {
            hsva[0] = hue;
            hsva[1] = saturation;
            hsva[2] = brightness;
            hsva[3] = alpha;
            for (int i = 0; i < hsva.length; ++i) {
                if (hsva[i] > 1.0) {
                    hsva[i] = 1.0;
                } else if (hsva[i] < 0.0) {
                    hsva[i] = 0.0;
                }
            }
            // Hue goes back to degrees for Color.HSVToColor. Alpha 0.5 becomes (int)127.5, which
            // is 127.
            argb = Color.HSVToColor((int)(hsva[3] * 0xff), new float[]{(float) (hue * 360.0), (float) saturation, (float) brightness});
        }

        public int red() {
            return Color.red((int)argb);
        }
        public int green() {
            return Color.green((int)argb);
        }
        public int blue() {
            return Color.blue((int)argb);
        }
        public int getColor() {
            return (int)argb;
        }
        public double getHue() {
            return hsva[0];
        }
        public double getSaturation() {
            return hsva[1];
        }
        public double getValue() {
            return hsva[2];
        }
        public double getAlpha() {
            return hsva[3];
        }

        @Override
        public String toString() {
            return String.format(Locale.getDefault(), "A:%4f / R: %x G:%x B:%x / H:%4f S:%4f B:%4f", getAlpha(), red(), green(), blue(), getHue(), getSaturation(), getValue());
        }
    }
}
