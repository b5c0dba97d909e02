/*
 * Vertical bulleted or numbered list built from a field's options, with an optional title on top.
 * The constructor creates one OptionRowView per option, applies the field's bold, numbering and
 * text-color options to each row, and gives every row the same top margin. When the SDK is
 * enabled, it first gives each option an indexed name and the field's screen, which OptionRowView
 * copies into the row's own field. refresh reapplies fonts and spacing.
 */
package com.gardafen.members.sdk.views;

import resources.DimenIds;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.form2.FieldRenderer;
import app.ui.ColorUtils2;
import app.ui.FieldView;
import app.ui.FontStyles;

import com.gardafen.members.sdk.MainActivity2;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.FieldOption;
import com.gardafen.members.sdk.data.TDFont;
import com.gardafen.members.sdk.views.form.text.label.FormTextLabelTextView;

import app.screens.VideoVisitListener;

import java.util.ArrayList;

final public class OptionListView extends LinearLayout implements FieldView {
    public static String TYPE = "list";
    /**
     * Rows in option order, as they were added to the layout.
     */
    private ArrayList rows = new ArrayList();
    private FormTextLabelTextView titleView;
    private Field field;
    private LinearLayout.LayoutParams params;

    public OptionListView(MainActivity2 activity, Field field, VideoVisitListener videoListener) {
        super(activity);
        this.field = field;
        field.view = this;
        setOrientation(VERTICAL);

        params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        applyMargins();

        if (!field.title.isEmpty()) {
            titleView = new FormTextLabelTextView(activity);
            titleView.setFormTextLabelAccessibilityDelegate(field);
            addView(titleView);
            titleView.setText(field.title);
            if (!field.textColor.isEmpty()) {
                titleView.setTextColor(ColorUtils2.parseColor(activity, field.textColor));
            }
        }

        for (FieldOption fieldOption : field.options) {

            // give each option an indexed name
            if (SdkCore.enabled) {
                // The name is the field name plus the option's position, so the options of a field
                // named tips become tips0, tips1 and so on.
                fieldOption.name = field.name + field.options.indexOf(fieldOption);
                if (fieldOption.field == null) {
                    // A placeholder Field is created when missing, only to carry the screen.
                    fieldOption.field = new Field();
                }
                fieldOption.field.screen = field.screen;
            }

            OptionRowView row = new OptionRowView(activity, fieldOption, videoListener);

            if (field.params.contains("TDFieldOptionBold")) {
                TDFont.setFont(row.textView, FontStyles.boldFont());
                row.layoutChildren();
            }

            if (field.params.contains("TDFieldOptionNumber")) {
                // Numbering replaces the bullet with a 1-based label such as "1.", and
                // layoutChildren reruns so the bullet box no longer gets the bullet-only trim.
                row.bulletView.setText(String.format("%d.", field.options.indexOf(fieldOption) + 1));
                row.layoutChildren();
            }

            if (!field.textColor.isEmpty()) {
                int color = ColorUtils2.parseColor(activity, field.textColor);
                // The field's text color applies to both the bullet and the text.
                row.bulletView.setTextColor(color);
                row.textView.setTextColor(color);
            }

            addView(row);
            ((LinearLayout.LayoutParams)row.getLayoutParams()).topMargin = getResources().getDimensionPixelSize(DimenIds.optionTopMargin);
            rows.add(row);
        }
    }

    private void applyMargins() {
        int margin = getResources().getDimensionPixelSize(DimenIds.sideMargin);

        // No topMargin is added here; padding is scaled by defaultFontSize and added on top of the
        // side margin.
        params.setMargins(
                margin + Math.round(field.padding.left * SdkCore.defaultFontSize),
                Math.round(field.padding.top * SdkCore.defaultFontSize),
                margin + Math.round(field.padding.right * SdkCore.defaultFontSize),
                Math.round(field.padding.bottom * SdkCore.defaultFontSize)
        );

        setLayoutParams(params);
    }

    /**
     * Builds the list, inserts it at idx, applies the field's margins and always returns true.
     */
    public static boolean createAndAdd(MainActivity2 activity, ViewGroup v, Field field, int idx, VideoVisitListener videoListener) {
        View view = new OptionListView(activity, field, videoListener);
        FieldRenderer.FieldViewHelper helper = FieldRenderer.FieldViewHelper;
        helper.addViewAt(view, v, idx);
        helper.applyFieldMargins(activity, field);
        return true;
    }

    @Override
    public void reset() {

    }

    @Override
    public Field getField() {
        return field;
    }

    @Override
    public Object getFieldValue() {
        return null;
    }

    @Override
    public void setFieldValue(Object value) {

    }

    @Override
    public int getBottomMargin() {
        // Returns the shared bottom-margin dimension instead of 0.
        return getResources().getDimensionPixelSize(DimenIds.bottomMargin);
    }

    @Override
    public void refresh() {
        // The title follows the bold option and otherwise uses the regular field-title font.
        if (titleView != null) {
            if (field.params.contains("TDFieldOptionBold")) {
                TDFont.setFont(titleView, FontStyles.boldFont());
            } else {
                TDFont.setFont(titleView, FontStyles.fieldTitleFont());
            }
        }
        // Only children that are OptionRowView are touched, so the title view is skipped here.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof OptionRowView) {
                OptionRowView row = (OptionRowView) child;
                if (row.textView != null) {
                    if (field.params.contains("TDFieldOptionBold")) {
                        TDFont.setFont(row.textView, FontStyles.boldFont());
                    } else {
                        // Without the bold option, the row's text view refreshes its own font.
                        row.textView.refresh();
                    }
                    ViewGroup.MarginLayoutParams rowParams = (ViewGroup.MarginLayoutParams) row.getLayoutParams();
                    // The top margin and child layout are recomputed so spacing matches the
                    // reloaded dimensions.
                    rowParams.topMargin = getResources().getDimensionPixelSize(DimenIds.optionTopMargin);
                    row.setLayoutParams(rowParams);
                    row.layoutChildren();
                }
            }
        }
    }
}
