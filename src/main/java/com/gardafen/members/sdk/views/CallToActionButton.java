/*
 * Draws a form button whose outline and optional fill are painted by hand rather than by a
 * drawable. The constructor reads the field's colors, padding and title, then checks the view
 * before it; when that view is another button of this type it can chain onto, it marks both so
 * their outlines join. onMeasure records the size, border width and corner radius and clears the
 * path. onDraw then rebuilds the path on demand, choosing its shape from the two chaining flags.
 * setSideText adds a second, end-aligned text placed through a constraint set.
 */
package com.gardafen.members.sdk.views;

import ai.DimenIds;
import ai.DrawableIds;
import ai.ResourceIds;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import app.fields.ConstraintSetUtilsKt;

import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.Layout;
import com.gardafen.members.sdk.data.TDFont;

import app.form2.FieldRenderer;
import app.form2.TextAlignment;

import app.ui.ColorUtils2;
import app.ui.FontStyles;
import app.ui.PathShapes;
import app.ui.SdkUtils;

import units.DimensionUtils;

public final class CallToActionButton extends FieldView {
    /**
     * Corner radius in pixels, recomputed with strokeWidth, viewWidth and viewHeight in onMeasure
     * whenever the measured size changes.
     */
    private float cornerRadius;
    /**
     * Created only when the field layout has a background color; while it stays null, onDraw draws
     * the outline alone.
     */
    private Paint backgroundPaint;
    /**
     * Set on a button that follows a chainable button; with rounded it selects the outline shape
     * in updatePath.
     */
    private boolean circular;
    private Field field;
    private Path path;
    /**
     * Set on a button by the constructor of the button that chains onto it next.
     */
    private boolean rounded;
    public static String settingsButtonType = "settingsButton";
    private float strokeWidth;
    /**
     * Anti-aliased outline paint (flag 1); its stroke width is assigned in onMeasure.
     */
    private Paint strokePaint = new Paint(1);
    /**
     * Opaque black until the field supplies a non-empty text color.
     */
    private int textColor = -16777216;
    private TextView sideText;
    /**
     * Last measured size, zero before the first onMeasure, compared there to detect a size change.
     */
    private int viewHeight;
    private int viewWidth;

    public CallToActionButton(Context context, Field field) {
        super(context, field);
        this.field = field;
        setWillNotDraw(false);
        // With a null field the constructor stops here, so no margins, colors, label, icon tint or
        // chaining are set up.
        if (field == null) {
            return;
        }
        int dimensionPixelSize = getResources().getDimensionPixelSize(DimenIds.borderWidth);
        int dimensionPixelSize2 = getResources().getDimensionPixelSize(DimenIds.fieldHorizontalMargin);
        // Footer buttons get no extra horizontal margin beyond their own padding.
        if (field.isFooter()) {
            dimensionPixelSize2 = 0;
        }
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeJoin(Paint.Join.MITER);
        Layout layout = field.layout;
        if (layout != null && layout.backgroundColor != null) {
            this.backgroundPaint = new Paint(1);
            this.backgroundPaint.setColor(ColorUtils2.parseColor(context, field.layout.backgroundColor));
        }
        // An empty field color leaves the outline with a fixed built-in color.
        if (field.color.isEmpty()) {
            this.strokePaint.setColor(-5658199);
        } else {
            this.strokePaint.setColor(ColorUtils2.parseColor(context, field.color));
        }
        // Padding is in units of SdkCore.defaultFontSize: padding.left 1.0 at a size of 16 gives
        // 16 px plus the horizontal margin. The top margin also subtracts one border width,
        // shifting the button up by one stroke.
        contentLayoutParams.setMargins(Math.round(field.padding.left * SdkCore.defaultFontSize) + dimensionPixelSize2, field.topMargin + Math.round(field.padding.top * SdkCore.defaultFontSize) + (-dimensionPixelSize), Math.round(field.padding.right * SdkCore.defaultFontSize) + dimensionPixelSize2, Math.round(field.padding.bottom * SdkCore.defaultFontSize));
        setLayoutParams(contentLayoutParams);
        if (!field.textColor.isEmpty()) {
            this.textColor = ColorUtils2.parseColor(context, field.textColor);
        }
        if (!field.title.isEmpty()) {
            TextView label = getLabel();
            // Width 0 lets the constraints decide the label width; height -2 wraps the text.
            label.setLayoutParams(new ConstraintLayout.LayoutParams(0, -2));
            label.setText(field.title);
            label.setTextColor(this.textColor);
            label.setGravity(8388611);
            applyFonts();
            // In test mode the description joins the field name with the upper-cased title so
            // tests can find the button.
            if (SdkCore.testMode) {
                setContentDescription("_CallToActionButton_" + field.name + "|" + field.title.toUpperCase());
            }
        }
        String str;
        // Icon tint is taken from a non-empty "iconColor" entry in the field data, else the field
        // text color, else the named color lightGray.
        Object fieldDataValue = SdkUtils.getFieldDataValue(field, "iconColor");
        if (fieldDataValue instanceof String && !((String) fieldDataValue).isEmpty()) {
            str = (String) fieldDataValue;
        } else {
            str = !field.textColor.isEmpty() ? field.textColor : "lightGray";
        }
        getIcon().setColorFilter(ColorUtils2.parseColor(context, str));
        // Example: a second button placed right after a first one marks the first as rounded and
        // itself as circular. If the previous field carries TDFieldOptionIsLast, the chain breaks
        // and this button keeps independent corners.
        Pair<Field, View> previousFieldAndView = SdkUtils.getPreviousFieldAndView(field);
        if (isChainable((Field) previousFieldAndView.first, (View) previousFieldAndView.second)) {
            ((CallToActionButton) previousFieldAndView.second).setRounded();
            setCircular();
        } else {
            applyBackground();
        }
        // Replaces the horizontal padding with 24 dp on each side while keeping the current
        // vertical padding.
        int horizontalPadding = DimensionUtils.dpToPx(24);
        setPadding(horizontalPadding, getPaddingTop(), horizontalPadding, getPaddingBottom());
        setTextAlign(app.form2.TextAlignment.LEFT);
    }

    /**
     * Border thickness from the field layout is scaled by the default font size: 0.125 at size 16
     * gives 2 px. Without it, the borderWidth dimension resource is used.
     */
    private float getBorderWidth() {
        Layout layout;
        Float thickness;
        Field field = this.field;
        if (field != null && (layout = field.layout) != null && (thickness = layout.borderThickness) != null) {
            return SdkCore.defaultFontSize * thickness.floatValue();
        }
        return getResources().getDimension(DimenIds.borderWidth);
    }

    /**
     * Uses half the stroke width because a stroke is centered on its path. For a chain of three
     * buttons, the first has only rounded set and gets the corner-cut path. The middle has both
     * flags and gets a plain rectangle. The last has only circular set and gets the semi-rounded
     * path. An unchained button gets a fully rounded rectangle.
     */
    private void updatePath() {
        float halfStroke = this.strokeWidth / 2.0f;
        if (this.circular) {
            this.path = PathShapes.semiRoundedPath(this.viewWidth, this.viewHeight, halfStroke, this.cornerRadius);
            if (this.rounded) {
                this.path = PathShapes.rectanglePath(this.viewWidth, this.viewHeight, halfStroke);
                return;
            }
            return;
        }
        if (this.rounded) {
            this.path = PathShapes.cornerCutPath(this.viewWidth, this.viewHeight, halfStroke, this.cornerRadius);
        } else {
            this.path = PathShapes.roundedRectPath(this.viewWidth, this.viewHeight, halfStroke, this.cornerRadius);
        }
    }

    /**
     * Scaled the same way as the border width: a layout radius of 0.5 at font size 16 gives 8 px.
     * Otherwise SdkCore.getDimensionPixelSize() is used.
     */
    private float getCornerRadius() {
        Layout layout;
        Float radius;
        Field field = this.field;
        if (field != null && (layout = field.layout) != null && (radius = layout.cornerRadius) != null) {
            return SdkCore.defaultFontSize * radius.floatValue();
        }
        return SdkCore.getDimensionPixelSize();
    }

    /**
     * Writes the default forward-arrow image name into the field itself before the view is built.
     * It then adds the view through the shared helper and returns that helper's result. Field
     * margins are applied only when the parent is a ConstraintLayout.
     */
    public static boolean create(Context context, ViewGroup viewGroup, Field field, int index) {
        if (TextUtils.isEmpty(field.image)) {
            field.image = "icn_carrot_fwd_12";
        }
        CallToActionButton callToActionButton = new CallToActionButton(context, field);
        FieldRenderer.FieldViewHelper fieldHelper = FieldRenderer.FieldViewHelper;
        boolean addToGroup = fieldHelper.addToGroup(context, viewGroup, index, callToActionButton, field);
        if (viewGroup instanceof ConstraintLayout) {
            fieldHelper.applyFieldMargins(context, field);
        }
        return addToGroup;
    }

    /**
     * The flag is read the next time updatePath builds the path.
     */
    private void setRounded() {
        this.rounded = true;
        applyBackground();
    }

    private void setCircular() {
        this.circular = true;
        applyBackground();
    }

    private void applyBackground() {
        setBackgroundResource(DrawableIds.callToActionBackground);
    }

    /**
     * Does nothing until setSideText has created the side text. The side text gets
     * constraint-driven width, wrapped height, a horizontal chain between the two side-text
     * anchors, and 8 dp start and end margins.
     */
    private void layoutLabel() {
        View view = this.sideText;
        if (view != null) {
            int id = view.getId();
            ConstraintSet constraintSet = new ConstraintSet();
            // Cloning copies the constraints of the current children, so the side text must
            // already be a child when this runs.
            constraintSet.clone(this);
            constraintSet.constrainWidth(id, 0);
            constraintSet.constrainHeight(id, -2);
            constraintSet.addToHorizontalChainRTL(id, ResourceIds.sideTextStartAnchor, ResourceIds.sideTextEndAnchor);
            constraintSet.constrainDefaultWidth(id, 0);
            // Sides 6 and 7 are ConstraintSet.START and END.
            constraintSet.setMargin(id, 6, DimensionUtils.dpToPx(8));
            constraintSet.setMargin(id, 7, DimensionUtils.dpToPx(8));
            constraintSet.applyTo(this);
            ConstraintSetUtilsKt.applyFlowVisibility(constraintSet, this);
        }
    }

    /**
     * The side text always gets the body font. The label's font depends on
     * SdkCore.loadDimensionSize(), which selects the medium-small font over the body font.
     */
    private void applyFonts() {
        TextView textView = this.sideText;
        if (textView != null) {
            TDFont.setFont(textView, FontStyles.fieldBodyFont());
        }
        if (SdkCore.loadDimensionSize()) {
            TDFont.setFont(getLabel(), FontStyles.mediumSmallFont());
        } else {
            TDFont.setFont(getLabel(), FontStyles.fieldBodyFont());
        }
    }

    /**
     * A previous view can be chained to only if it is also a button of this type and its field is
     * not marked TDFieldOptionIsLast.
     */
    private boolean isChainable(Field field, View view) {
        return (view instanceof CallToActionButton) && !field.params.contains("TDFieldOptionIsLast");
    }

    /**
     * The side text is created, constrained and given fonts only on the first call. Every call
     * updates its text and color and chooses bold or light body typeface, so a later call can
     * switch weight.
     */
    public void setSideText(String text, int color, boolean bold) {
        if (this.sideText == null) {
            int generateViewId = View.generateViewId();
            this.sideText = new TextView(getContext());
            this.sideText.setId(generateViewId);
            this.sideText.setGravity(8388613);
            // Added before layoutLabel because the constraint set is cloned from the current
            // children.
            addView(this.sideText);
            layoutLabel();
            applyFonts();
        }
        this.sideText.setText(text);
        this.sideText.setTextColor(color);
        TDFont fieldBodyFont = FontStyles.fieldBodyFont();
        if (bold) {
            this.sideText.setTypeface(fieldBodyFont.inBold().getTypeface());
        } else {
            this.sideText.setTypeface(fieldBodyFont.inLight().getTypeface());
        }
    }

    @Override
    public int getBottomMargin() {
        // Only a field marked as last gets the extra bottom margin resource; every other button
        // reports 0.
        return this.field.params.contains("TDFieldOptionIsLast") ? getResources().getDimensionPixelSize(DimenIds.lastItemBottomMargin) : 0;
    }

    @Override
    public void refresh() {
        applyFonts();
    }

    /**
     * Rebuilds the path if onMeasure cleared it, fills it with the background paint when one
     * exists, then strokes the outline on top of the fill.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (this.path == null) {
            updatePath();
        }
        Paint paint = this.backgroundPaint;
        if (paint != null) {
            canvas.drawPath(this.path, paint);
        }
        canvas.drawPath(this.path, this.strokePaint);
    }

    /**
     * Derived drawing values are recomputed only when the measured size changes. Clearing the path
     * makes the next onDraw rebuild it at the new size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (this.viewWidth != getMeasuredWidth() || this.viewHeight != getMeasuredHeight()) {
            this.viewWidth = getMeasuredWidth();
            this.viewHeight = getMeasuredHeight();
            this.strokeWidth = getBorderWidth();
            this.strokePaint.setStrokeWidth(this.strokeWidth);
            this.cornerRadius = getCornerRadius();
            this.path = null;
        }
    }
}
