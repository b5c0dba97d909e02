/*
 * Copies drawable resource ids from R.drawable into public static int fields, each named exactly
 * as its resource, so a field and its drawable share one name. The fields hold ids, not images; a
 * Resources lookup turns an id into a Drawable.
 */
package res;

import com.gardafen.members.sdk.R;

/**
 * errorIcon here and in resources.DrawableIds both read R.drawable.errorIcon, so the two always
 * hold the same id.
 */
public final class DrawableIds {
    public static final int activeIcon = R.drawable.activeIcon;
    public static final int arrow = R.drawable.arrow;
    public static final int attachmentBackground = R.drawable.attachmentBackground;
    /**
     * Names keep each resource's spelling, snake_case or camelCase; renaming the drawable changes
     * the R field and this line stops compiling.
     */
    public static final int choose_from_gal = R.drawable.choose_from_gal;
    public static final int clearIcon = R.drawable.clearIcon;
    public static final int clickOverlayBackground = R.drawable.clickOverlayBackground;
    public static final int doc_tas_folder = R.drawable.doc_tas_folder;
    public static final int documentIcon = R.drawable.documentIcon;
    public static final int errorIcon = R.drawable.errorIcon;
    public static final int formFieldBackground = R.drawable.formFieldBackground;
    public static final int headerButton = R.drawable.headerButton;
    public static final int itemsBackground = R.drawable.itemsBackground;
    public static final int lockedIcon = R.drawable.lockedIcon;
    public static final int micIcon = R.drawable.micIcon;
    public static final int passwordHidden = R.drawable.passwordHidden;
    public static final int passwordVisible = R.drawable.passwordVisible;
    public static final int photoTakerPlaceholder = R.drawable.photoTakerPlaceholder;
    public static final int seekBarBackground = R.drawable.seekBarBackground;
    public static final int sendIcon = R.drawable.sendIcon;
    public static final int take_photo = R.drawable.take_photo;
    public static final int ttsOff = R.drawable.ttsOff;
    public static final int ttsOn = R.drawable.ttsOn;
}
