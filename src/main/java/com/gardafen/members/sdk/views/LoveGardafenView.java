/*
 * Centered horizontal banner that reads "People", then a heart icon, then the brand name followed
 * by an exclamation mark, with its children aligned to the bottom edge. It holds no value. Screen
 * readers read the whole row as one localized "People Love <brand>!" phrase, and refresh reapplies
 * the header font to both labels.
 */
package com.gardafen.members.sdk.views;

import resources.DrawableIds;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.form2.FieldRenderer;
import app.ui.FieldView;
import app.ui.FontStyles;
import app.ui.SdkUtils;

import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.TDFont;

public final class LoveGardafenView extends LinearLayout implements FieldView {
    public static String TYPE = "loveGardafen";
    protected Field field;
    private TextView brandLabel;
    private TextView peopleLabel;

    public LoveGardafenView(Context context, Field field) {
        super(context);
        this.field = field;
        field.view = this;

        float density = getResources().getDisplayMetrics().density;

        // Wraps its content and centers within the parent; field padding is not applied here.
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        setLayoutParams(params);

        setOrientation(HORIZONTAL);
        // Bottom gravity aligns the children along the row's bottom edge.
        setGravity(Gravity.BOTTOM);

        peopleLabel = new TextView(context);
        peopleLabel.setTextColor(Color.BLACK);
        // Text comes from the localized config, so it follows the app's language.
        peopleLabel.setText(SdkCore.config.localize("People"));
        peopleLabel.setLetterSpacing(SdkUtils.getLetterSpacing(getContext()));
        addView(peopleLabel);
        setLabelFor(peopleLabel.getId());

        ImageView heartImageView = new ImageView(context);
        LayoutParams iconParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Spacing is in dp; at density 2 the heart gets 30, 22 and 17 pixels on its left, right
        // and bottom.
        iconParams.leftMargin = Math.round(15 * density);
        iconParams.rightMargin = Math.round(11 * density);
        iconParams.bottomMargin = Math.round(8.5f * density);
        heartImageView.setLayoutParams(iconParams);

        // CENTER draws the heart unscaled in the middle of its bounds.
        heartImageView.setScaleType(ImageView.ScaleType.CENTER);
        heartImageView.setImageResource(DrawableIds.iconHeart);
        addView(heartImageView);
        setLabelFor(heartImageView.getId());

        brandLabel = new TextView(context);
        brandLabel.setTextColor(Color.BLACK);
        // The brand name comes from config with a literal exclamation mark appended.
        brandLabel.setText(SdkCore.config.getBrandName() + "!");
        brandLabel.setLetterSpacing(SdkUtils.getLetterSpacing(getContext()));
        addView(brandLabel);
        setLabelFor(brandLabel.getId());

        applyFonts();
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES); // Letting the screenreader know that this can be accessibility focused
        // The description reads the banner as one sentence instead of three separate pieces.
        setContentDescription(SdkCore.config.localizeFormatted("People Love %s!", new Object[]{SdkCore.config.getBrandName()}));
    }

    /**
     * Builds the banner, inserts it at idx, applies the field's margins and always returns true.
     */
    public static boolean createAndAdd(Context context, ViewGroup v, Field field, int idx) {
        View view = new LoveGardafenView(context, field);
        FieldRenderer.FieldViewHelper helper = FieldRenderer.FieldViewHelper;
        helper.addViewAt(view, v, idx);
        helper.applyFieldMargins(context, field);
        return true;
    }

    private void applyFonts() {
        // Both labels share the field-header font so they match in size.
        TDFont.setFont(brandLabel, FontStyles.fieldHeaderFont());
        TDFont.setFont(peopleLabel, FontStyles.fieldHeaderFont());
    }

    @Override
    public void reset() {

    }

    @Override
    public Field getField() {
        return field;
    }

    @Override
    public String getFieldValue() {
        return null;
    }

    @Override
    public void setFieldValue(Object _value) {
        // not needed
    }

    @Override
    public void refresh() {
        // Only fonts are reapplied; layout and text stay as built.
        applyFonts();
    }

    @Override
    public int getBottomMargin() {
        return 0;
    }
}
