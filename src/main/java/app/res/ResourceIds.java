/*
 * Java constants that copy view ids from the SDK's R class, so Java code can name them here. Most
 * keep the R name or a close form of it, but a few constants hold an id with a different R name.
 * Where two constants hold the same id, a lookup by either one finds the same view in the inflated
 * layout.
 */
package app.res;

import com.gardafen.members.sdk.R;

public final class ResourceIds {
    public static final int accessibility_focus = R.id.accessibility_focus;
    public static final int dialogCancel = R.id.dialogCancel;
    /**
     * Holds the same id as dialogCancel, so a lookup by this name finds the cancel view.
     */
    public static final int dialogClose = R.id.dialogCancel;
    public static final int dialogMessage = R.id.dialogMessage;
    public static final int dialogNote = R.id.dialogNote;
    /**
     * Holds the id of dialogRadioGroup, not an id named dialogOptions.
     */
    public static final int dialogOptions = R.id.dialogRadioGroup;
    public static final int dialogTitle = R.id.dialogTitle;
    public static final int dialogTypeGroup = R.id.dialogTypeGroup;
    public static final int printableTag = R.id.printableTag;
    public static final int progress_spinner = R.id.progress_spinner;
    public static final int tooltip_background_text = R.id.tooltip_background_text;
    public static final int menu_container = R.id.menu_container;
    public static final int menu_background = R.id.menu_background;
    public static final int main_content = R.id.main_content;
    public static final int main_container = R.id.main_container;
    public static final int content_layout = R.id.content_layout;
    public static final int side_menu = R.id.side_menu;
    public static final int reveal_field_container = R.id.reveal_field_container;
    public static final int rowDataTag = R.id.rowDataTag;
    public static final int row_data = R.id.row_data;
    public static final int separator = R.id.separator;
    public static final int show_more_row = R.id.show_more_row;
    public static final int amPmPicker = R.id.amPmPicker;
    public static final int cancelButton = R.id.cancelButton;
    public static final int dayPicker = R.id.dayPicker;
    public static final int hourPicker = R.id.hourPicker;
    public static final int instructionText = R.id.instructionText;
    public static final int minutePicker = R.id.minutePicker;
}
