/*
 * Layout resource ids; the date picker dialog's id is given a camel-case name.
 */
package app.res;

import com.gardafen.members.sdk.R;

public final class LayoutIds {
    public static final int datePickerDialog = R.layout.date_picker_dialog;
    public static final int popup_tooltip = R.layout.popup_tooltip;
}
