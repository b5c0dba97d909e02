/*
 * Shifts a color's HSL lightness: light colors (above 0.5) are scaled by the factor, and darker
 * ones are raised by a fixed step. With factor 0.5, a lightness of 0.8 becomes 0.4, 0.3 becomes
 * 0.65 and 0.1 becomes 0.75.
 */
package app.gl;

import androidx.core.graphics.ColorUtils;

public abstract class LightnessUtils {

    public static final int adjustLightness(int color, float factor) {
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(color, hsl);
        float l = hsl[2];
        if (l > 0.5f) {
            hsl[2] = l * factor;
        } else if (l > 0.25f) {
            hsl[2] = l + 0.35f;
        } else {
            hsl[2] = l + 0.65f;
        }
        return ColorUtils.HSLToColor(hsl);
    }

    public static int adjustLightnessDefaults(int i, float f, int i2, Object obj) {
        if ((i2 & 2) != 0) {
            f = 0.5f;
        }
        return adjustLightness(i, f);
    }

    public static final int adjustLightnessDefault(int i) {
        return adjustLightnessDefaults(i, 0.0f, 2, null);
    }

}
