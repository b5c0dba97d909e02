/*
 * Static helpers for theme colours and colour mixing. resolveColor resolves the attribute through
 * the context's theme, following references. It returns an inline colour value as it is, loads the
 * colour resource it points to otherwise, and falls back to the caller's default when the
 * attribute or the resource id is missing. blend and composite hand off to AndroidX ColorUtils.
 */
package color;

import android.content.Context;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

/** Colour mixing and theme colour lookup. */
public final class ColorBlender {
    private ColorBlender() {
    }

    /** The colour the theme gives the attribute, or the default when it gives none. */
    public static int resolveColor(Context context, int attr, int defaultColor) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) return defaultColor;
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) return value.data;
        return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : defaultColor;
    }

    /** Mixes from toward to by ratio (0 gives from, 1 gives to). */
    public static int blend(int from, int to, float ratio) {
        return ColorUtils.blendARGB(from, to, ratio);
    }

    /** Draws the overlay over the base colour. */
    public static int composite(int base, int overlay) {
        // ColorUtils takes the foreground first, so the arguments are swapped here: overlay is
        // drawn on top of base.
        return ColorUtils.compositeColors(overlay, base);
    }
}
