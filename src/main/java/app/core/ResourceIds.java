package app.core;

import com.gardafen.members.sdk.R;

public final class ResourceIds {
    public static final int availableNowLabel = R.id.availableNowLabel;
    public static final int avatarInitials = R.id.avatarInitials;
    public static final int backgroundContainer = R.id.backgroundContainer;
    public static final int cancelButton = R.id.cancelButton;
    public static final int carrotIcon = R.id.carrotIcon;
    public static final int contentContainer = R.id.contentContainer;
    public static final int details = R.id.details;
    public static final int dialogCloseButton = R.id.dialogCloseButton;
    public static final int dialogOptionsGroup = R.id.dialogOptionsGroup;
    public static final int dialogTitle = R.id.dialogTitle;
    public static final int emptyStateIcon = R.id.emptyStateIcon;
    public static final int filterHeaderLabel = R.id.filterHeaderLabel;
    public static final int graySubtitleLabel = R.id.graySubtitleLabel;
    public static final int icon = R.id.icon;
    public static final int infoIcon = R.id.infoIcon;
    public static final int leadingLabel = R.id.leadingLabel;
    public static final int locationLabel = R.id.locationLabel;
    public static final int messageAvatarImage = R.id.messageAvatarImage;
    public static final int messageText = R.id.messageText;
    public static final int newMessageIcon = R.id.newMessageIcon;
    public static final int prescribeIcon = R.id.prescribeIcon;
    public static final int profileImage = R.id.profileImage;
    public static final int profileLabel = R.id.profileLabel;
    public static final int rowDataTag = R.id.rowDataTag;
    public static final int subLabel = R.id.subLabel;
    public static final int subtitle = R.id.subtitle;
    public static final int title = R.id.title;
    public static final int videoIcon = R.id.videoIcon;
    public static final int vpcpLabel = R.id.vpcpLabel;
    public static final int messageDetails = R.id.messageDetails;
}
