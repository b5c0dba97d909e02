/*
 * Base contract that the other container interfaces extend. It offers text and value accessors, a
 * FieldStatus, switches for enablement and focus, a sink for async validation, and a listener for
 * item changes.
 */
package com.gardafen.members.sdk.views.form.text.field.container;

import android.view.View;
import android.view.ViewGroup;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import app.ui.AnalyticsSink;

public interface FieldContainer {

    boolean getBypassIsValid();
    DropdownFieldContainer.ItemChangedListener getItemChangedListener();
    View getLeftIcon();
    String getFieldValue();
    FieldStatus getStatus();
    String getText();
    ViewGroup getStatusContainer();

    void setAsyncValidationListener(AnalyticsSink analyticsSink);
    void setBypassIsValid(boolean b);
    void setContainerEnabled(boolean b);
    void setContainerFocusable(boolean b);
    void setContainerFocusableInTouchMode(boolean b);
    void setFieldValue(String s);
    void setItemChangedListener(DropdownFieldContainer.ItemChangedListener itemChangedListener);
    void setStatus(FieldStatus status);
    void setText(String s);
    public enum FieldStatus {
        DEFAULT,
        WARNING,
        ERROR,
        FOCUSED,
        VIEW_ONLY,
        DISABLED;

        /**
         * Holds the six constants in declaration order as a Kotlin EnumEntries list, built once
         * from values() when the enum loads.
         */
        private static final EnumEntries<FieldContainer.FieldStatus> $ENTRIES = EnumEntriesKt.enumEntries(values());
    }
}
