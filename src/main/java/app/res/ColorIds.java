/*
 * Java constants that copy colour resource ids from the SDK's R class under the same names.
 */
package app.res;

import com.gardafen.members.sdk.R;

public final class ColorIds {
    public static final int secondaryText = R.color.secondaryText;
    public static final int separator = R.color.separator;
    public static final int default_content_hover = R.color.default_content_hover;
    public static final int selected_tint = R.color.selected_tint;
}
