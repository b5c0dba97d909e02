/*
 * Contract for a field container with a close button and an EditText. It has two nested
 * single-method callbacks, one for an edit-text action and one for deactivation, and each is
 * registered through its own setter.
 */
package com.gardafen.members.sdk.views.form.text.field.container;

import android.view.View;
import android.widget.EditText;

public interface CloseableTextFieldContainer extends FieldContainer {

    View getCloseButton();
    EditText getTextInputView();

    void setEditTextActionListener(EditTextActionListener actionListener);
    void setOnDeactivatedListener(OnDeactivatedListener deactivatedListener);

    interface OnDeactivatedListener {
        void onDeactivated();
    }

    interface EditTextActionListener {
        void onEditTextAction();
    }
}
