/*
 * Copies ten layout ids from R.layout into public static int fields.
 */
package res;

import com.gardafen.members.sdk.R;

public final class LayoutIds {
    public static final int childScreenFrame = R.layout.childScreenFrame;
    public static final int autocomplete_item = R.layout.autocomplete_item;
    /**
     * From here on the camelCase fields map to snake_case resources, messageRow to message_row for
     * example; date_picker_field alone keeps its resource's name.
     */
    public static final int messageRow = R.layout.message_row;
    public static final int actionRow = R.layout.action_row;
    public static final int pharmacyRow = R.layout.pharmacy_row;
    public static final int calendarTimeField = R.layout.calendar_time_field;
    public static final int date_picker_field = R.layout.date_picker_field;
    public static final int attachmentDocument = R.layout.attachment_document;
    public static final int fieldRowHeader = R.layout.field_row_header;
    public static final int tableRow = R.layout.table_row;
}
