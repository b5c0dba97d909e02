/*
 * Image view used as a checkbox. When a voice assistant is on and SdkCore.enabled is off, its
 * spoken description adds the selection state and a double-tap hint.
 */
package com.gardafen.members.sdk.views;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

import com.gardafen.members.sdk.SdkCore;

public final class CheckboxImageView extends AppCompatImageView {

    public CheckboxImageView(Context context) {
        super(context);
    }

    @SuppressLint("GetContentDescriptionOverride")
    @Override
    public CharSequence getContentDescription() {
        // A missing or empty description is returned unchanged. Inside a MultiResponseFormCell the
        // state text is appended, so "Email" becomes "Email checkbox, selected. Double tap to
        // activate."; elsewhere the state text replaces the description.
        String description = super.getContentDescription() != null
                && !super.getContentDescription().toString().isEmpty()
                ? super.getContentDescription().toString()
                : "";
        if (description.isEmpty()) {
            return super.getContentDescription();
        }else if (!SdkCore.enabled) {
            if (SdkCore.isVoiceAssistantEnabled()) {
                if (getParent() instanceof MultiResponseFormCell) {
                    description += isSelected()
                            ? " checkbox, selected. Double tap to activate."
                            : " checkbox, not selected. Double tap to activate.";
                } else {
                    description = isSelected()
                            ? "checkbox, selected. Double tap to activate."
                            : "checkbox, not selected. Double tap to activate.";
                }
            }
        }
        return description;
    }
}
