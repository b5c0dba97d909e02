/*
 * A closeable text field container that also accepts a selected date.
 */
package com.gardafen.members.sdk.views.form.text.field.container;

import java.util.Date;

public interface DateFieldContainer extends FieldContainer, CloseableTextFieldContainer {
    void setSelectedDate(Date date);
}
