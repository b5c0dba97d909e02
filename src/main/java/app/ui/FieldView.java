/*
 * Contract for a form field view: its field, its value, its bottom margin, and refresh and reset.
 */
package app.ui;

import com.gardafen.members.sdk.data.Field;

public interface FieldView
{
        int getBottomMargin();

        Field getField();

        Object getFieldValue();

        void refresh();

        void reset();

        void setFieldValue(Object obj);
}
