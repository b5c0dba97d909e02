/*
 * Colour resource ids as Java constants for the SDK's text, dividers and buttons.
 */
package res;

import com.gardafen.members.sdk.R;

public final class ColorIds {
    /**
     * These are ids, not colours: resolve one with a Context before setting it on a paint or a
     * view.
     */
    public static final int acceptDisabled = R.color.acceptDisabled;
    public static final int acceptEnabled = R.color.acceptEnabled;
    public static final int carrotIcon = R.color.carrotIcon;
    public static final int divider = R.color.divider;
    public static final int filterOptionsBackground = R.color.filterOptionsBackground;
    public static final int headerSubtitle = R.color.headerSubtitle;
    public static final int hintText = R.color.hintText;
    public static final int itemText = R.color.itemText;
    public static final int selectedText = R.color.selectedText;
    public static final int separator = R.color.separator;
    public static final int editTextHint = R.color.editTextHint;
    public static final int noOptionText = R.color.noOptionText;
    public static final int actionText = R.color.actionText;
}
