/*
 * Contract for a dropdown field container that can also show loading. It binds a field property,
 * exposes its arrow and dropdown views, takes a selection index, and accepts listeners for the
 * selected item and for spinner events.
 */
package com.gardafen.members.sdk.views.form.text.field.container;

import android.view.View;

import com.gardafen.members.sdk.data.field.FieldProperty;
import com.gardafen.members.sdk.views.IntValueListener;
import com.gardafen.members.sdk.views.PickerDropDownView;

public interface DropdownFieldContainer extends FieldContainer, LoadingFieldContainer {

    interface ItemChangedListener {
        void onItemChanged();
    }

    void bindProperty(FieldProperty fieldProperty);

    View getDownArrow();

    View getDropDown();

    void onDropdownDismissed();

    void setDropDownSelectedListener(IntValueListener intValueListener);

    void setDropdownSelection(int i);

    void setSpinnerEventListener(PickerDropDownView.SpinnerEventsListener spinnerEventsListener);
}
