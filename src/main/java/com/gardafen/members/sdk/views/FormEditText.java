/*
 * An AppCompatEditText that draws its own rounded outline and fill behind the text in place of a
 * background, with a thicker stroke and a separate stroke color while focused. onMeasure
 * recomputes the outline rectangle when the size changes, onScrollChanged shifts its bottom edge
 * with vertical scrolling but never above the measured limit, and onDraw paints fill, then stroke,
 * then the text. The constructor sets hint, colors, padding, font and an accessibility delegate
 * and turns autofill off on API 26 and later. A back key seen before the IME clears the host
 * activity's keyboardVisible flag.
 */
package com.gardafen.members.sdk.views;

import res.ColorIds;
import res.DimenIds;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import app.accessibility2.EditTextAccessibilityDelegate;
import app.fields.ContextResourcesKt;
import app.ui.ColorUtils2;
import app.ui.FontStyles;

import com.gardafen.members.sdk.MainActivity2;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.TDFont;

import units.DimensionUtils;

public class FormEditText extends androidx.appcompat.widget.AppCompatEditText {
    private MainActivity2 host;
    private Paint strokePaint = new Paint();
    private Paint fillPaint = new Paint();
    private RectF bounds = new RectF();
    private int lastWidth;
    private int lastHeight;
    /**
     * Bottom edge from the last size change; onScrollChanged never lets bounds.bottom drop below
     * it.
     */
    private float bottomLimit;
    private float strokeWidthNormal;
    private float strokeWidthFocused;
    private float cornerRadius;
    private int strokeColor;
    private int strokeFocusedColor;

    public FormEditText(MainActivity2 activity, String title) {
        super(activity);
        host = activity;
        // setImportantForAutofill exists only from API 26, hence the version check.
        if (Build.VERSION.SDK_INT >= 26) {
            setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        }

        if (title != null && !title.isEmpty()) {
            setHint(title);
        }

        ColorUtils2.applyTint(this,"purple");
        setTextColor(0xFF000000);
        applyHintColor();
        setMaxLines(4);

        strokeWidthNormal = DimensionUtils.dpToPx(1);
        strokeWidthFocused = DimensionUtils.dpToPx(2);
        strokeColor = 0xFF979797;
        strokeFocusedColor = 0xFF979797;

        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Both stroke helpers read the current focus state so the first draw already matches it.
        setStrokePaintColor(isFocused());
        setStrokePaintWidth(isFocused());

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0x00000000);

        cornerRadius = DimensionUtils.dpToPx(4);

        applyPadding();
        // With a transparent background, the rounded rectangle from onDraw is the only visible
        // frame.
        setBackgroundResource(android.R.color.transparent);

        applyFont();

        ViewCompat.setAccessibilityDelegate(this, new EditTextAccessibilityDelegate(this));
    }

    private void applyHintColor() {
        setHintTextColor(ContextCompat.getColor(getContext(),ColorIds.editTextHint));
    }

    private void applyPadding() {
        int paddingVertical = ContextResourcesKt.dimensionPixelSize(getContext(), DimenIds.editTextVerticalPadding);
        int paddingHorizontal = 12;
        float defaultFontSize = SdkCore.defaultFontSize;
        // Horizontal padding scales with SdkCore.defaultFontSize: with a value of 2, left padding
        // is 24 px and right padding 100 px.
        int roundedLeft = Math.round(defaultFontSize * paddingHorizontal);
        int roundedRight = Math.round(50f * defaultFontSize);
        setPadding(roundedLeft, paddingVertical, roundedRight, paddingVertical);
    }

    private void applyFont() {
        TDFont.setFont(this, FontStyles.fieldTitleFont());
    }

    private void setStrokePaintWidth(boolean isFocused) {
        if (isFocused) {
            strokePaint.setStrokeWidth(strokeWidthFocused);
        }
        else {
            strokePaint.setStrokeWidth(strokeWidthNormal);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fill first so the stroke sits on top, then super draws the text over both.
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, strokePaint);
        super.onDraw(canvas);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Swaps stroke color and width for the new focus state and redraws.
        setStrokePaintColor(focused);
        setStrokePaintWidth(focused);
        invalidate();
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Only the back key changes the flag; every event is then dispatched on regardless.
            host.keyboardVisible = false;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Bounds are rebuilt only on a size change, so shifts made in onScrollChanged survive
        // re-measures at the same size.
        if (lastWidth != getMeasuredWidth() || lastHeight != getMeasuredHeight()) {
            lastWidth = getMeasuredWidth();
            lastHeight = getMeasuredHeight();

            // Inset by half the wider stroke so the outline stays inside the view in either focus
            // state; e.g. strokes of 2 and 4 px give an inset of 2 px.
            float strokeHalf = Math.max(strokeWidthNormal, strokeWidthFocused)/2f;

            // Top and bottom edges sit halfway into the vertical padding; e.g. height 100, padding
            // 20 and inset 2 give top 8 and bottom 88.
            bounds.top = (getPaddingTop()/2f)-strokeHalf;
            bounds.left = strokeHalf;
            bounds.right = lastWidth-strokeHalf;
            bounds.bottom = lastHeight-(getPaddingBottom()/2f)-strokeHalf;
            bottomLimit = bounds.bottom;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Moves the bottom edge by the vertical scroll delta, e.g. scrolling from 0 to 30 moves it
        // 30 px lower; scrolling back is clamped at bottomLimit.
        bounds.bottom = bounds.bottom + (t-oldt);
        if (bounds.bottom < bottomLimit) {
            bounds.bottom = bottomLimit;
        }
    }

    public void setBackgroundFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    /**
     * Public setters store the color, then reapply whichever of the two colors matches the current
     * focus.
     */
    public void setStrokePaintColor(int color) {
        strokeColor = color;
        setStrokePaintColor(isFocused());
        invalidate();
    }

    public void setStrokePaintFocusedColor(int colorFocused) {
        strokeFocusedColor = colorFocused;
        setStrokePaintColor(isFocused());
        invalidate();
    }

    private void setStrokePaintColor(boolean isFocused) {
        if (isFocused) {
            strokePaint.setColor(strokeFocusedColor);
        }
        else {
            strokePaint.setColor(strokeColor);
        }
    }
}
