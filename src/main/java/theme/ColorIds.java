/*
 * Copies one color id; separate from resources.ColorIds in another package.
 */
package theme;

import com.gardafen.members.sdk.R;

public final class ColorIds {
    public static final int defaultColor = R.color.defaultColor;
}
