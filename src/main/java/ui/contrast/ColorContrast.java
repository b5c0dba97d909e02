/*
 * Moves colors that match a configured target toward a background color. The amount grows with
 * luminance per unit of display density, and a faint contrast color can be laid over the result.
 * The context constructor reads the enable flag and the colors from resources, each defaulting to
 * 0.
 */
package ui.contrast;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import app.resources.ResourceIds;
import color.ColorBlender;
import settings.SettingsReader;

public class ColorContrast {

    /**
     * 255 × 0.02 = 5.1, which rounds to an alpha of 5.
     */
    private static final int CONTRAST_ALPHA = (int)Math.round(255.0 * 0.02);

    private final int background;
    private final int contrastColor;
    private final int targetAlpha;
    private final float density;
    private final boolean maxAlpha;

    public ColorContrast(Context context) {
        this(SettingsReader.readBoolean(context, ResourceIds.contrastEnabled, false),
             ColorBlender.resolveColor(context, ResourceIds.backgroundColor, 0),
             ColorBlender.resolveColor(context, ResourceIds.contrastColor, 0),
             ColorBlender.resolveColor(context, ResourceIds.targetColor, 0),
             context.getResources().getDisplayMetrics().density);
    }

    public ColorContrast(boolean maxAlpha, int background, int contrastColor, int targetAlpha, float density) {
        this.maxAlpha = maxAlpha;
        this.background = background;
        this.contrastColor = contrastColor;
        this.targetAlpha = targetAlpha;
        this.density = density;
    }

    private boolean isTargetAlpha(int color) {
        // Only the RGB part of the color counts here, because it is made opaque before the
        // comparison.
        return targetAlpha == ColorUtils.setAlphaComponent(color, 255);
    }


    public float computeAlphaFactor(float luminance) {
        if (density <= 0f || luminance <= 0f) {
            return 0f;
        }

        // For example, luminance 2 at density 2 gives x = 1, and ln 2 × 4.5 + 2 ≈ 5.12, so the
        // factor is about 0.051.
        float x = luminance / density;
        float k = 4.5f;
        float baseFactor = ((float) Math.log1p(x) * k + 2f) / 100f;
        return Math.min(baseFactor, 1f);
    }

    public int applyContrast(int source, float luminance) {
        float alphaFactor = computeAlphaFactor(luminance);

        int srcAlpha = Color.alpha(source);
        // The source is blended as an opaque color, and its own alpha is put back on the result.
        source = ColorUtils.setAlphaComponent(source, 255);

        int gradient = ColorBlender.blend(source, background, alphaFactor);

        // The overlay is skipped when no contrast color is set or when the factor is zero.
        if (alphaFactor > 0 && contrastColor != 0) {
            int overlay = ColorUtils.setAlphaComponent(contrastColor, CONTRAST_ALPHA);
            gradient = ColorBlender.composite(gradient, overlay);
        }

        return ColorUtils.setAlphaComponent(gradient, srcAlpha);
    }

    public int adjustColor(int color, float luminance) {
        return maxAlpha && isTargetAlpha(color) ? applyContrast(color, luminance) : color;
    }

    public boolean isEnabled() {
        return maxAlpha;
    }

}
