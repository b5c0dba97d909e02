/*
 * Wraps a seek bar in a vertical form field, adding a title above it when the field has one. It
 * maps option values to seek bar positions and reports validity and error state to the form. The
 * view registers itself on the field and keeps the last laid-out size. A size change triggers
 * refresh, which reapplies the title font, the margins and the seek bar's own refresh. Drawing is
 * turned on for this layout so onDraw can paint the option labels next to the seek bar.
 */
package com.gardafen.members.sdk.views;

import ai.DimenIds;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.form.field.FieldView;

import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.FieldOption;
import com.gardafen.members.sdk.data.TDFont;

import app.ui.FieldUtilsKt;

import app.form2.FieldRenderer;

import app.ui.FeatureFieldValue;
import app.ui.FieldErrorAware;
import app.ui.FieldErrorState;
import app.ui.FontStyles;
import app.ui.SdkUtils;

/**
 * Vertical form field that stacks an optional title above a SeekBarField and draws the option labels
 * itself in onDraw.
 */
public final class SliderFieldView extends LinearLayout implements FeatureFieldValue, FieldErrorAware {
    /**
     * Holds validity and error message for this field; setErrorStatus also forwards to the seek
     * bar.
     */
    private final FieldErrorState errorHelper;
    public static String sliderType = "slider";
    /**
     * Size seen at the last handled layout change, starting at 0 so the first layout always
     * refreshes.
     */
    private int height;
    private SeekBarField slider;
    private FieldView sliderTitle;
    private Field field;
    private int width;

    public SliderFieldView(Context context, Field field) {
        super(context);
        this.width = 0;
        this.height = 0;
        this.field = field;
        field.view = this;
        this.errorHelper = new FieldErrorState(field);
        setOrientation(1);
        applyLayoutParams();
        SeekBarField sliderBar = new SeekBarField(context, field);
        this.slider = sliderBar;
        if (SdkCore.testMode) {
            this.slider.setContentDescription("_Slider_" + field.name + "|" + FieldUtilsKt.getScreenName(field));
        }
        field.view = this;
        // The seek bar is added first; addTitle then inserts the title at index 0, placing it
        // above.
        addView(this.slider);
        addTitle();
        // A LinearLayout normally skips onDraw; this enables it so the labels are painted.
        setWillNotDraw(false);
        addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                onLayoutChanged(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
            }
        });
    }

    /**
     * Unlike the other field views this always returns true, whatever the helper does.
     */
    public static boolean create(Context context, ViewGroup viewGroup, Field field, int index) {
        SliderFieldView sliderFieldView = new SliderFieldView(context, field);
        FieldRenderer.FieldViewHelper fieldHelper = FieldRenderer.FieldViewHelper;
        fieldHelper.addViewAt(sliderFieldView, viewGroup, index);
        if (viewGroup instanceof ConstraintLayout) {
            fieldHelper.applyFieldMargins(context, field);
        }
        sliderFieldView.invalidate();
        return true;
    }

    /**
     * Refreshes only when the measured size differs from the recorded one, so layouts at an
     * unchanged size do no extra work.
     */
    private void onLayoutChanged(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (this.width != getMeasuredWidth() || this.height != getMeasuredHeight()) {
            refresh();
            this.width = getMeasuredWidth();
            this.height = getMeasuredHeight();
        }
    }

    private void applyTitleFont() {
        FieldView fieldView = this.sliderTitle;
        if (fieldView != null && fieldView.getLabel() != null) {
            TDFont.setFont(this.sliderTitle.getLabel(), FontStyles.boldFont());
        }
    }

    private void addTitle() {
        String str = this.field.title;
        if (str != null && !str.isEmpty()) {
            FieldView fieldView = new FieldView(getContext(), this.field);
            this.sliderTitle = fieldView;
            fieldView.setFocusable(false);
            this.sliderTitle.setImportantForAccessibility(2);
            if (this.field.params.contains("TDFieldOptionTextAlignCenter")) {
                this.sliderTitle.setGravity(1);
            }
            this.sliderTitle.getLabel().setTextColor(-16777216);
            applyTitleFont();
            addView(this.sliderTitle, 0);
            this.field.view = this;
        }
    }

    @Override
    public boolean fieldEnabled() {
        return this.slider.isEditable();
    }

    @Override
    public void fieldReset() {
    }

    /**
     * Bottom margin gets 5 font-size units on top of the padding: at font size 16, padding.bottom
     * 1.0 gives 16 + 80 = 96 px.
     */
    protected void applyLayoutParams() {
        int dimensionPixelSize = getResources().getDimensionPixelSize(DimenIds.fieldHorizontalMargin);
        if (this.field.isFooter()) {
            dimensionPixelSize = 0;
        }
        int round = Math.round(SdkCore.defaultFontSize * 5.0f);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.setMargins(Math.round(this.field.padding.left * SdkCore.defaultFontSize) + dimensionPixelSize, Math.round(this.field.padding.top * SdkCore.defaultFontSize) + this.field.topMargin, Math.round(this.field.padding.right * SdkCore.defaultFontSize) + dimensionPixelSize, Math.round(this.field.padding.bottom * SdkCore.defaultFontSize) + round);
        setLayoutParams(layoutParams);
    }

    @Override
    public boolean fieldValid() {
        return this.errorHelper.isValid();
    }

    /**
     * Reads back the bottom margin set by applyLayoutParams, including the extra 5 font-size
     * units.
     */
    @Override
    public int getBottomMargin() {
        return ((LinearLayout.LayoutParams) getLayoutParams()).bottomMargin;
    }

    /**
     * Fills the localized template with the field title passed through
     * SdkUtils.stripTrailingAsterisk.
     */
    @Override
    public String getFieldErrorMessage() {
        return SdkCore.config.localize("%s field is missing", SdkUtils.stripTrailingAsterisk(getField().title));
    }

    public int getFieldScore() {
        return this.slider.getFieldScore();
    }

    @Override
    public Object getFieldValue() {
        return this.slider.getFieldValue();
    }

    @Override
    public void refresh() {
        applyTitleFont();
        applyLayoutParams();
        SeekBarField sliderBar = this.slider;
        if (sliderBar != null) {
            sliderBar.refresh();
        }
    }

    /**
     * Passes the seek bar's top within this layout as the label offset; that offset is below the
     * title when one is shown.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        SeekBarField sliderBar = this.slider;
        if (sliderBar != null) {
            sliderBar.drawLabels(this.field, canvas, sliderBar.getTop());
        }
    }

    /**
     * Needs at least two options, which also keeps size - 1 from being zero. With 5 options, a
     * maximum of 100 and a match at index 2, progress is round(2 / 4 * 100) = 50. A value matching
     * no option leaves the seek bar unchanged. hasValue is set before the progress.
     */
    public void setCheckOnForOptionValue(String value) {
        if (this.field.options.size() < 2) {
            return;
        }
        for (int i = 0; i < this.field.options.size(); i++) {
            FieldOption fieldOption = this.field.options.get(i);
            if (fieldOption.value.equals(value)) {
                int round = Math.round((float) this.field.options.indexOf(fieldOption) / (this.field.options.size() - 1) * this.slider.getMax());
                SeekBarField sliderBar = this.slider;
                sliderBar.hasValue = true;
                sliderBar.setProgress(round);
                return;
            }
        }
    }

    @Override
    public void setErrorMessage(String message) {
        this.errorHelper.setErrorMessage(message);
    }

    /**
     * Invalidates the seek bar so its error look is redrawn at once.
     */
    @Override
    public void setErrorStatus(boolean hasError) {
        this.errorHelper.setErrorStatus(hasError);
        this.slider.setErrorStatus(hasError);
        this.slider.invalidate();
    }

    /**
     * Only String values are applied; anything else is ignored.
     */
    @Override
    public void setFieldValue(Object obj) {
        if (obj instanceof String) {
            setCheckOnForOptionValue((String) obj);
        }
    }

    public void setOnSeekBarProgressChangeListener(OnSeekBarProgressChangeListener onSeekBarProgressChangeListener) {
        this.slider.setOnSeekBarProgressChangeListener(onSeekBarProgressChangeListener);
    }

    @Override
    public Field getField() {
        return this.field;
    }
}
