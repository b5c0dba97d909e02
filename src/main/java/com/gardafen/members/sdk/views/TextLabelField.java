/*
 * Displays a static heading label in a form: a fixed text color, the header font, wrap-content
 * size with horizontal margins from a dimension resource, and an accessibility delegate that marks
 * it as a heading. It holds no value: getFieldValue and getField return null, while setFieldValue
 * and reset do nothing. refresh reapplies the font and margins.
 */
package com.gardafen.members.sdk.views;

import ai.DimenIds;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.TDFont;

import app.ui.FieldView;
import app.ui.FontStyles;

public final class TextLabelField extends AppCompatTextView implements FieldView {
    /**
     * Created once in init and reused by every applyMargins call.
     */
    private LinearLayout.LayoutParams layoutParams;

    public TextLabelField(Context context) {
        super(context);
        init();
    }

    private void applyMargins() {
        int margin = getResources().getDimensionPixelSize(DimenIds.TEXT_MARGIN);
        layoutParams.setMargins(margin, 0, margin, 0);
        setLayoutParams(layoutParams);
    }

    private void init() {
        setTextColor(0xFF181919);
        applyFont();
        // The params must exist before applyMargins runs, which is why they are created here and
        // not in applyMargins.
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        applyMargins();
        ViewCompat.setAccessibilityDelegate(this, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View v, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(v, info);
                info.setHeading(true);
            }
        });
    }

    private void applyFont() {
        TDFont.setFont(this, FontStyles.fieldHeaderFont());
    }

    @Override
    public void reset() {}

    @Override
    public void setFieldValue(Object fieldValue) {}

    @Override
    public String getFieldValue() { return null; }

    @Override
    public int getBottomMargin() {
        // Spacing below the label comes from a dimension resource rather than zero.
        return getResources().getDimensionPixelSize(DimenIds.LABEL_BOTTOM_MARGIN);
    }

    @Override
    public void refresh() {
        applyFont();
        applyMargins();
    }

    @Override
    public Field getField() {
        return null;
    }
}
