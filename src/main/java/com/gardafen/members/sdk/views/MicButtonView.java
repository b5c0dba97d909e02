/*
 * A round button with two modes: mic mode draws the bitmap from DrawableIds.micIcon, and the other
 * mode draws a filled circle, an optional radial shade and the bitmap from DrawableIds.sendIcon.
 * setMicMode animates the fill color over 300 ms and forces the non-mic mode while micAvailable is
 * false. A network-connected tap in non-mic mode runs animateUp, which slides and fades the icon
 * upward; when that ends, animateDown slides it back in from below and mic mode is requested.
 * While animating is true, onTouchEvent ignores touches. setMicScale and setShadeAlpha let other
 * views scale the icon and fade the shade, and a nested accessibility helper supplies localized
 * hint, role and disabled text.
 */
package com.gardafen.members.sdk.views;

import res.DrawableIds;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.core.view.ViewCompat;

import app.fields.StringFormats;

import app.accessibility3.AccessibilityHelper;
import app.screens2.ChatPromptScreen;
import app.ui.ColorUtils2;
import app.ui.SdkUtils;
import app.ui.StringFormatter;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.gardafen.members.sdk.SdkCore;

public class MicButtonView extends View {
    private final int idleColor = 0xFF969696;
    /**
     * Color the fill returns to after a press; updateColor keeps it equal to the current blend.
     */
    private int currentColor = idleColor;
    private Paint fillPaint = new Paint();
    private Matrix imageMatrix = new Matrix();
    private Paint imagePaint = new Paint();
    private Bitmap idleBitmap;
    private Bitmap micBitmap;
    /**
     * Chooses the bitmap onDraw paints; starts true, and setMicMode can only set it true while
     * micAvailable is true.
     */
    private boolean micMode = true;
    private ValueAnimator animator;
    /**
     * True while a slide or color animation runs; onTouchEvent drops every event meanwhile.
     */
    private boolean animating;

    private boolean micAvailable = false;
    private ChatPromptScreen permissionHandler;

    public MicButtonView(Context context, ChatPromptScreen _permissionHandler) {
        super(context);

        permissionHandler = _permissionHandler;

        fillPaint.setAntiAlias(true);
        fillPaint.setColor(currentColor);

        // The shade starts fully transparent, so drawShade returns early until setShadeAlpha
        // raises it.
        shadePaint.setAntiAlias(true);
        shadePaint.setAlpha(0);
        idleBitmap = BitmapFactoryInstrumentation.decodeResource(getResources(), DrawableIds.sendIcon);
        micBitmap = BitmapFactoryInstrumentation.decodeResource(getResources(), DrawableIds.micIcon);

        ViewCompat.setAccessibilityDelegate(this, new MicAccessibilityDelegate(this));
    }

    private static class MicAccessibilityDelegate extends AccessibilityHelper {
        public MicAccessibilityDelegate(MicButtonView view) {
            // Accessibility is allowed only while the voice assistant is enabled and
            // SdkCore.enabled is false.
            super(view, StringFormatter.create(), () -> isAccessibilityAllowed());
        }

        private static Boolean isAccessibilityAllowed() {
            return SdkCore.isVoiceAssistantEnabled() && !SdkCore.enabled;
        }

        @Override
        protected String getHint() {
            return StringFormats.localize("Double tap to send");
        }

        @Override
        protected String getStatus() {
            return StringFormats.localize("button");
        }

        @Override
        protected String getBaseTitle() {
            // Title comes from the view's content description, or an empty string when none is
            // set.
            CharSequence contentDescription = ((MicButtonView) getAccessibleView()).getContentDescription();
            if (!TextUtils.isEmpty(contentDescription)) {
                return contentDescription.toString();
            }
            return "";
        }

        @Override
        protected String getTitleQualifier() {
            // A qualifier is added only for a disabled button; otherwise null.
            if (!((MicButtonView) getAccessibleView()).isEnabled()) {
                return StringFormats.localize("Disabled. Type message to enable");
            }

            return null;
        }
    }

    private Paint shadePaint = new Paint();
    private RadialGradient shadeGradient;
    private void drawShade(Canvas canvas) {
        if (shadePaint.getAlpha() == 0) {
            return;
        }

        // The gradient uses the view's size at the first shaded draw and is cached, so it is not
        // rebuilt if the size changes later.
        float radius = getHeight()/2f;

        if (shadeGradient == null) {
            // Colors begin at the 0.55 stop, so the inner 55% of the radius stays transparent and
            // color builds toward the rim.
            shadeGradient = new RadialGradient(getWidth()/2f, radius, radius,
                    new int[] { 0, 0x505B2F91, 0xFF5B2F91 },
                    new float[] { 0.55f, 0.75f, 1f },
                    Shader.TileMode.MIRROR);

            shadePaint.setShader(shadeGradient);
        }

        canvas.drawCircle(getWidth()/2f, radius, radius, shadePaint);
    }

    private void updateFadeOut(ValueAnimator valueAnimator) {
        float loc = (float)valueAnimator.getAnimatedValue();
        imageMatrix.setTranslate(0, loc);
        // Alpha falls as the fraction rises, e.g. fraction 0.4 gives round(255 × 0.6) = 153.
        imagePaint.setAlpha((int)Math.round(255f * (1f-valueAnimator.getAnimatedFraction())));
        invalidate();
    }

    private void updateFadeIn(ValueAnimator valueAnimator) {
        float loc = (float)valueAnimator.getAnimatedValue();
        imageMatrix.setTranslate(0, loc);
        imagePaint.setAlpha((int)Math.round(255f * valueAnimator.getAnimatedFraction()));
        invalidate();
    }

    private void updateColor(ValueAnimator valueAnimator) {
        // The animated value, from 0 to 1, is the blend weight between the two colors.
        int blended = (int) ColorUtils2.blend(0xFF5B2F91, idleColor, (float) valueAnimator.getAnimatedValue());
        currentColor = blended;
        fillPaint.setColor(blended);
        invalidate();
    }

    private void animateUp() {
        // Moves the icon up by 65% of the view height; e.g. a 100 px view ends at -65.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, -getHeight()*0.65f);
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(new AccelerateInterpolator(1.1f));
        valueAnimator.start();
        animating = true;
        valueAnimator.addUpdateListener(valueAnimator1 -> updateFadeOut(valueAnimator1));
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // When the upward slide ends, the icon re-enters from below and mic mode is
                // requested.
                animateDown();
                setMicMode(true);
            }
        });
    }

    private void animateDown() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(getHeight()*0.65f, 0);
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(new DecelerateInterpolator(1.1f));
        valueAnimator.start();
        valueAnimator.addUpdateListener(valueAnimator1 -> updateFadeIn(valueAnimator1));
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        });
    }

    public boolean isMicActive() {
        // The mic counts as active only when it is both available and in mic mode.
        return micAvailable && micMode;
    }

    public void resetMatrix() {
        imageMatrix.reset();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (micMode) {
            canvas.drawBitmap(micBitmap, imageMatrix, imagePaint);
        }
        else {
            // Circle centered at (w/2, w/2) with radius w/2, filling the top square of the view.
            canvas.drawCircle(getWidth()/2f, getWidth()/2f, getWidth()/2f, fillPaint);
            drawShade(canvas);
            canvas.drawBitmap(idleBitmap, imageMatrix, imagePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN during an animation means the rest of that gesture is not
        // delivered here.
        if (animating) {
            return false;
        }

        // Down and move show the pressed color and dim the icon to alpha 175; any other action
        // restores the normal look.
        if (event.getAction() == MotionEvent.ACTION_DOWN ||
            event.getAction() == MotionEvent.ACTION_MOVE) {
            int pressedColor = 0xFF9168C4;
            fillPaint.setColor(pressedColor);
            imagePaint.setAlpha(175);
        }
        else {
            fillPaint.setColor(currentColor);
            imagePaint.setAlpha(255);
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Without a network the tap goes only to the handler; no slide runs and no click
            // listener fires.
            if( !SdkUtils.isNetworkConnected(getContext())) {
                permissionHandler.onNoConnection();
                return true;
            }
            else {
                // In non-mic mode the slide-out starts before the click listener fires.
                if (!micMode) {
                    animateUp();
                }
                callOnClick();

                fillPaint.setColor(currentColor);
                imagePaint.setAlpha(255);
            }
        }

        invalidate();
        return true;
    }

    public void setMicMode(boolean _micMode) {
        // A request for mic mode becomes false while the mic is unavailable.
        if (!micAvailable) {
            _micMode = false;
        }

        // No change of mode means no new animation.
        if (micMode == _micMode) {
            return;
        }

        // Cancels a running color animation so two blends never run at once.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

        micMode = _micMode;
        // Mic mode animates the blend weight 0 to 1, the other mode 1 to 0.
        if (micMode) {
            animator = ValueAnimator.ofFloat(0, 1);
        }
        else {
            animator = ValueAnimator.ofFloat(1, 0);
        }
        animator.setDuration(300);
        animator.start();
        animating = true;
        animator.addUpdateListener(valueAnimator1 -> updateColor(valueAnimator1));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing animator lets the next call skip the running check.
                animating = false;
                animator = null;
            }
        });
    }

    public void setMicScale(float scale) {
        // Input is clamped to [-10, 15] and mapped to a scale of 1 + s/50, i.e. 0.8 to 1.3; e.g. 5
        // gives 1.1.
        if (scale > 15) {
            scale = 15;
        }
        else if (scale < -10) {
            scale = -10;
        }
        scale = (scale/50f)+1f;
        float halfWidth = getWidth()/2f;
        // Scales about (w/2, w/2) by moving that point to the origin, scaling, then moving it
        // back.
        imageMatrix.setTranslate(-halfWidth, -halfWidth);
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate(halfWidth, halfWidth);
        invalidate();
    }

    /**
     * Alpha 0 turns drawShade into a no-op.
     */
    public void setShadeAlpha(int alpha) {
        shadePaint.setAlpha(alpha);
        invalidate();
    }
}
