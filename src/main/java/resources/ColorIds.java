/*
 * Copies six color resource ids from R.color into static int fields; they are ids, which
 * Resources.getColor turns into colors.
 */
package resources;

import com.gardafen.members.sdk.R;

public final class ColorIds {
    public static final int defaultText = R.color.defaultText;
    public static final int highlightText = R.color.highlightText;
    public static final int red = R.color.red;
    public static final int dividerColor = R.color.dividerColor;
    public static final int timestamp = R.color.timestamp;
    public static final int accent = R.color.accent;
}
