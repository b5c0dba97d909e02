package app.resources;

import com.gardafen.members.sdk.R;

public final class ResourceIds {
    public static final int dialog_cancel = R.id.dialogCloseButton;
    public static final int dialog_options = R.id.dialogOptionsGroup;
    public static final int dialog_title = R.id.dialogTitle;
    public static final int videoContainer = R.id.videoContainer;
}
