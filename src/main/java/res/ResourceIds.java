/*
 * Copies view and tag ids from R.id into public static int fields, each named exactly as its id
 * resource.
 */
package res;

import com.gardafen.members.sdk.R;

/**
 * dialogMessage and dialogTitle equal their namesakes in res.DialogResIds, and
 * templatedFieldTypeTag equals the one in resources.ResourceIds, since each pair reads the same
 * R.id field.
 */
public final class ResourceIds {
    public static final int attachmentDescription = R.id.attachmentDescription;
    public static final int autocomplete_accessibility_helper = R.id.autocomplete_accessibility_helper;
    /**
     * An id is global by name, so every layout or tag use of boundsTag shares this one value.
     */
    public static final int boundsTag = R.id.boundsTag;
    public static final int clickOverlayTag = R.id.clickOverlayTag;
    public static final int collapsedLabel = R.id.collapsedLabel;
    public static final int contentBox = R.id.contentBox;
    public static final int dialogCancel = R.id.dialogCancel;
    public static final int dialogMessage = R.id.dialogMessage;
    /**
     * dialogRadioGroup and dialog_radio_group are separate id resources, so they hold different
     * values; use the one the layout actually declares.
     */
    public static final int dialogRadioGroup = R.id.dialogRadioGroup;
    public static final int dialogSave = R.id.dialogSave;
    public static final int dialogTitle = R.id.dialogTitle;
    public static final int dialog_link_text_choose = R.id.dialog_link_text_choose;
    /**
     * dialog_message_upload and dialog_title_upload are likewise ids of their own, distinct from
     * dialogMessage and dialogTitle.
     */
    public static final int dialog_message_upload = R.id.dialog_message_upload;
    public static final int dialog_one_message = R.id.dialog_one_message;
    public static final int dialog_radio_group = R.id.dialog_radio_group;
    public static final int dialog_title_upload = R.id.dialog_title_upload;
    public static final int dividerTag = R.id.dividerTag;
    public static final int expandedLabel = R.id.expandedLabel;
    public static final int fullLineTag = R.id.fullLineTag;
    public static final int headerText = R.id.headerText;
    public static final int messagesButton = R.id.messagesButton;
    public static final int phoneNumberContainer = R.id.phoneNumberContainer;
    public static final int rowDataTag = R.id.rowDataTag;
    public static final int selection_header = R.id.selection_header;
    public static final int showMoreLabel = R.id.showMoreLabel;
    public static final int singleLineFirstView = R.id.singleLineFirstView;
    public static final int singleLineTag = R.id.singleLineTag;
    public static final int templatedFieldTypeTag = R.id.templatedFieldTypeTag;
    public static final int transitionRoot = R.id.transitionRoot;
    public static final int viewTypeTag = R.id.viewTypeTag;
}
