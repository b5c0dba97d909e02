/*
 * Builds a footer button as a horizontal row with an optional icon followed by an optional bold
 * title. Icon, color, alignment and margins all come from the field's name, params and style
 * values. Taps go to the field's own click action through a single listener. onTouchEvent handles
 * presses by hand, dimming the icon and darkening the text while a finger is down. setEnabled
 * swaps in a gray look when disabled, and the view registers itself as the field's view at the end
 * of construction.
 */
package com.gardafen.members.sdk.views;

import ai.DimenIds;
import ai.DrawableIds;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.TDFont;
import com.gardafen.members.sdk.views.form.text.label.FormTextLabelTextView;

import app.form2.FieldRenderer;

import app.ui.ColorUtils2;
import app.ui.FeatureFieldValue;
import app.ui.FontStyles;

import form.accessibility.AccessibilityDelegate;

public final class FooterIconButton extends LinearLayout implements FeatureFieldValue {
    private Context context;
    private Field field;
    private ImageView icon;
    private FormTextLabelTextView label;
    protected LinearLayout.LayoutParams layoutParams;
    public static String footerIconButtonType = "footerIconButton";
    /**
     * Opaque black until the field supplies a non-empty text color; also the base that the pressed
     * state darkens.
     */
    private int textColor = -16777216;
    /**
     * Reads the field's click action at click time through fieldOf, so an action set on the field
     * after construction is still used; with none set, a click does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (FooterIconButton.fieldOf(FooterIconButton.this).clickActionListener != null) {
                FooterIconButton.fieldOf(FooterIconButton.this).clickActionListener.onClick(FooterIconButton.fieldOf(FooterIconButton.this));
            }
        }
    };

    public FooterIconButton(Context context, Field field) {
        super(context);
        this.context = context;
        this.field = field;
        this.layoutParams = new LinearLayout.LayoutParams(-2, -2);
        // The first matching option wins, in the order center, right, left. Gravity 1, 5 and 3 are
        // center-horizontal, right and left; with none of them, gravity stays unset.
        if (field.params.contains("TDFieldOptionCenter")) {
            this.layoutParams.gravity = 1;
        } else if (field.params.contains("TDFieldOptionRight")) {
            this.layoutParams.gravity = 5;
        } else if (field.params.contains("TDFieldOptionLeft")) {
            this.layoutParams.gravity = 3;
        }
        applyMargins();
        setGravity(16);
        // Two field names get fixed icons. Any other field looks up a drawable named after its
        // image, lower-cased with hyphens turned into underscores, so "Footer-Help" looks for
        // "footer_help". An identifier of 0 means no such drawable, and no icon is added.
        if (field.name.equals("activateButton")) {
            addIcon(DrawableIds.activateIcon);
        } else if (field.name.equals("loginButton")) {
            addIcon(DrawableIds.loginIcon);
        } else {
            int identifier = context.getResources().getIdentifier(field.image.toLowerCase().replace("-", "_"), "drawable", context.getPackageName());
            if (identifier != 0) {
                addIcon(identifier);
            }
        }
        if (!field.textColor.isEmpty()) {
            this.textColor = ColorUtils2.parseColor(context, field.textColor);
        }
        // The title label is added after the icon, so it sits to the icon's right, padded by the
        // footer label dimensions.
        if (!field.title.isEmpty()) {
            FormTextLabelTextView textView = new FormTextLabelTextView(context, field);
            this.label = textView;
            textView.setText(field.title);
            if (SdkCore.testMode) {
                this.label.setContentDescription("_FooterIconButton|" + field.title);
            }
            applyFont();
            this.label.setPadding(getResources().getDimensionPixelSize(DimenIds.footerLabelPaddingStart), getResources().getDimensionPixelSize(DimenIds.footerLabelPaddingTop), 0, 0);
            this.label.refreshLinks();
            this.label.setOnClickListener(null);
            addView(this.label);
            // Width -1 fills the remaining row and height -2 wraps the text.
            this.label.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            this.label.setTextColor(this.textColor);
        }
        // The row takes focus as a whole and keeps its children from taking it, so focus and
        // accessibility land on the button itself.
        setFocusable(true);
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Copies the label's description, which is set in test mode; without a label the
        // description is null.
        setContentDescription(this.label != null ? this.label.getContentDescription() : null);
        setOnClickListener(this.clickListener);
        setBackgroundResource(DrawableIds.footerButtonBackground);
        ViewCompat.setAccessibilityDelegate(this, new form.accessibility.AccessibilityDelegate(this, field, this.label));
        // Registers this view on the field so other code reaching the field finds this button.
        this.field.view = this;
    }

    /**
     * Static accessor the anonymous click listener uses to reach the field.
     */
    static Field fieldOf(FooterIconButton footerIconButton) {
        return footerIconButton.field;
    }

    /**
     * Tints the icon before adding it. Setting importance 2 hides the icon from accessibility
     * services, leaving the row's own description.
     */
    private void addIcon(int resId) {
        this.icon = new ImageView(this.context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        this.icon.setLayoutParams(layoutParams);
        this.icon.setImageResource(resId);
        this.icon.setImportantForAccessibility(2);
        applyIconTint();
        addView(this.icon);
    }

    /**
     * Uses the same scaled-padding formula as the other field views, with no horizontal margin for
     * footers. The chat style then replaces the left margin with twice the chat icon margin plus
     * the icon size, and the right margin with twice the chat label margin. It is called again by
     * refresh.
     */
    private void applyMargins() {
        if (this.field != null && this.layoutParams != null) {
            int dimensionPixelSize2 = getResources().getDimensionPixelSize(DimenIds.fieldHorizontalMargin);
            if (this.field.isFooter()) {
                dimensionPixelSize2 = 0;
            }
            LinearLayout.LayoutParams layoutParams = this.layoutParams;
            int round = Math.round(this.field.padding.left * SdkCore.defaultFontSize) + dimensionPixelSize2;
            int round2 = Math.round(this.field.padding.top * SdkCore.defaultFontSize);
            Field field = this.field;
            layoutParams.setMargins(round, round2 + field.topMargin, Math.round(field.padding.right * SdkCore.defaultFontSize) + dimensionPixelSize2, Math.round(this.field.padding.bottom * SdkCore.defaultFontSize));
            if (this.field.params.contains("TDFieldOptionStyleChat")) {
                this.layoutParams.leftMargin = ChatBubbleView.getIconMargin() * 2;
                LinearLayout.LayoutParams layoutParams2 = this.layoutParams;
                layoutParams2.leftMargin += ChatBubbleView.getIconSize();
                LinearLayout.LayoutParams layoutParams3 = this.layoutParams;
                layoutParams3.rightMargin = ChatBubbleView.getMarginLabel() * 2;
            }
            setLayoutParams(this.layoutParams);
        }
    }

    /**
     * Builds the button, adds it through the shared helper and returns that helper's result. Field
     * margins are applied only when the parent is a ConstraintLayout.
     */
    public static boolean create(Context context, ViewGroup viewGroup, Field field, int index) {
        FooterIconButton footerIconButton = new FooterIconButton(context, field);
        FieldRenderer.FieldViewHelper fieldHelper = FieldRenderer.FieldViewHelper;
        boolean addToGroup = fieldHelper.addToGroup(context, viewGroup, index, footerIconButton, field);
        if (viewGroup instanceof ConstraintLayout) {
            fieldHelper.applyFieldMargins(context, field);
        }
        return addToGroup;
    }

    /**
     * Uses bold body font, capped at 1.2 times font scaling when TDFont.limitFontScale allows it
     * for this field.
     */
    private void applyFont() {
        TDFont inBold = FontStyles.fieldBodyFont().inBold();
        if (TDFont.limitFontScale(this.field)) {
            TDFont.setFont(this.label, inBold, 1.2f);
        } else {
            TDFont.setFont(this.label, inBold);
        }
    }

    /**
     * Pressed: the icon drops to 55% opacity and the label uses a darkened text color. Released:
     * both return to full opacity and the stored text color.
     */
    private void setPressedState(boolean pressed) {
        if (pressed) {
            ImageView imageView = this.icon;
            if (imageView != null) {
                imageView.setAlpha(0.55f);
            }
            if (this.label != null) {
                this.label.setTextColor(ColorUtils2.darken(this.textColor));
            }
            return;
        }
        ImageView imageView2 = this.icon;
        if (imageView2 != null) {
            imageView2.setAlpha(1.0f);
        }
        if (this.label != null) {
            this.label.setTextColor(this.textColor);
        }
    }

    /**
     * The button carries no value, so reset and setFieldValue do nothing and getFieldValue returns
     * null.
     */
    @Override
    public void fieldReset() {
    }

    /**
     * Expects the icon to exist. With an empty field color, the existing color filter is left as
     * it is.
     */
    public void applyIconTint() {
        if (!this.field.color.isEmpty()) {
            this.icon.setColorFilter(ColorUtils2.parseColor(this.context, this.field.color));
        }
    }

    @Override
    public int getBottomMargin() {
        return 0;
    }

    @Override
    public Field getField() {
        return this.field;
    }

    @Override
    public Object getFieldValue() {
        return null;
    }

    public ImageView getIcon() {
        return this.icon;
    }

    /**
     * Reapplies the font and recalculates margins.
     */
    @Override
    public void refresh() {
        applyFont();
        applyMargins();
    }

    @Override
    public void setFieldValue(Object obj) {
    }

    /**
     * Touches are handled only when a click listener is set and the button is enabled. Action 0
     * or 2 (down or move) shows the pressed state, any other action clears it, and action 1 (up)
     * fires the click.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (this.field.clickActionListener == null || !isEnabled()) {
            return super.onTouchEvent(motionEvent);
        }
        if (motionEvent.getAction() == 0 || motionEvent.getAction() == 2) {
            setPressedState(true);
        } else {
            setPressedState(false);
        }
        if (motionEvent.getAction() == 1) {
            // Action 1 is up. A cancel (action 3) only clears the pressed look, so no click fires.
            callOnClick();
        }
        return true;
    }

    /**
     * Disabled: label and icon switch to a fixed gray, and the label stops being clickable.
     * Enabled: the stored text color comes back and the icon is tinted again from the field color.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            FormTextLabelTextView textView = this.label;
            if (textView != null) {
                textView.setTextColor(this.textColor);
                this.label.setClickable(true);
            }
            if (this.icon != null) {
                applyIconTint();
                return;
            }
            return;
        }
        FormTextLabelTextView textView2 = this.label;
        if (textView2 != null) {
            textView2.setTextColor(-3355444);
            this.label.setClickable(false);
        }
        ImageView imageView = this.icon;
        if (imageView != null) {
            imageView.setColorFilter(-3355444);
        }
    }
}
