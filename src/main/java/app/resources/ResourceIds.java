package app.resources;

import com.gardafen.members.sdk.R;

public final class ResourceIds {
    public static final int detailsText = R.id.detailsText;
    public static final int dialog_cancel = R.id.dialog_cancel;
    public static final int dialog_options = R.id.dialog_options;
    public static final int dialog_title = R.id.dialog_title;
    public static final int transitionRoot = R.id.transitionRoot;
    public static final int videoContainer = R.id.videoContainer;
}
