/*
 * Mixes view ids with theme attribute ids. backgroundColor, contrastColor, contrastEnabled and
 * targetColor are R.attr values, to be resolved through a theme and not looked up as views.
 * dialog_cancel and dialog_options hold ids whose R names differ.
 */
package app.resources;

import com.gardafen.members.sdk.R;

public final class ResourceIds {
    public static final int dialog_cancel = R.id.dialogCloseButton;
    public static final int dialog_options = R.id.dialogOptionsGroup;
    public static final int dialog_title = R.id.dialogTitle;
    public static final int backgroundColor = R.attr.backgroundColor;
    public static final int contrastColor = R.attr.contrastColor;
    public static final int contrastEnabled = R.attr.contrastEnabled;
    public static final int detailsText = R.id.detailsText;
    public static final int targetColor = R.attr.targetColor;
    public static final int transitionRoot = R.id.transitionRoot;
    public static final int videoContainer = R.id.videoContainer;
}
