/*
 * Draws three concentric pairs of arcs on the left and right sides of a centered square while
 * driving the shade of a MicButtonView. startAnimations fades the outer, middle and inner arcs in
 * over 650 ms with delays of 0, 400 and 800 ms and runs a 1.4 s sweep that raises the button's
 * shade alpha. When the inner fade-in ends, all three paints and the shade fade out together after
 * a 250 ms delay. PulseRingEndListener then restarts the cycle while the view still has a parent,
 * so the pulse loops until the view is detached.
 */
package com.gardafen.members.sdk.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.gardafen.members.sdk.SdkCore;

public class PulseRingView extends View {
    private MicButtonView micButton;
    private Paint outerPaint = new Paint();
    private Paint middlePaint = new Paint();
    private Paint innerPaint = new Paint();

    /**
     * Outward offsets of each ring, proportional to SdkCore.defaultFontSize; e.g. a value of 2
     * gives 6, 12 and 18 px.
     */
    private int outerInset;
    private int middleInset;
    private int innerInset;

    private RectF arcBounds;
    private ValueAnimator sweepAnimator;

    public PulseRingView(Context context, MicButtonView mic) {
        super(context);
        micButton = mic;

        setPaint(outerPaint);
        setPaint(middlePaint);
        setPaint(innerPaint);

        outerInset = Math.round(3*SdkCore.defaultFontSize);
        middleInset = Math.round(6*SdkCore.defaultFontSize);
        innerInset = Math.round(9*SdkCore.defaultFontSize);

        arcBounds = new RectF();

        startAnimations();
    }

    private void drawArcPair(Canvas canvas, int startAngle, int inset, float newHeight, Paint paint) {
        // Bounds are rebuilt from the current size on every call, then grown by inset horizontally
        // and by inset × newHeight vertically; e.g. inset 18 with 0.65 grows top and bottom by
        // 11.7 px.
        updateArcBounds();
        arcBounds.set(arcBounds.left-inset, arcBounds.top-(inset*newHeight),
                arcBounds.right+inset, arcBounds.bottom+(inset*newHeight));
        // Each arc spans 180 − 2 × startAngle degrees centered on the horizontal axis; startAngle
        // 45 gives 90° from 315° on the right and from 135° on the left.
        float sweepAngle = 180-(startAngle*2);
        canvas.drawArc(arcBounds, 270+startAngle, sweepAngle, false, paint);
        canvas.drawArc(arcBounds, 90+startAngle, sweepAngle, false, paint);
    }

    private void updateAlpha(ValueAnimator valueAnimator) {
        // Maps the animated 0 to 1 value onto 0 to 255; e.g. 0.5 becomes 128.
        int alpha = Math.round(255f*(float) valueAnimator.getAnimatedValue());
        outerPaint.setAlpha(alpha);
        middlePaint.setAlpha(alpha);
        innerPaint.setAlpha(alpha);
        invalidate();
        // The button's shade fades out in step with the rings.
        micButton.setShadeAlpha(alpha);
    }

    private void startFadeOut() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 0);
        valueAnimator.setDuration(400);
        valueAnimator.setStartDelay(250);
        valueAnimator.addUpdateListener(valueAnimator1 -> updateAlpha(valueAnimator1));
        valueAnimator.start();
        // When the fade-out ends, the listener may restart the whole cycle.
        valueAnimator.addListener(new PulseRingEndListener(this));
    }

    private void updateShade(ValueAnimator valueAnimator) {
        int alpha = Math.round(255f*(float) valueAnimator.getAnimatedValue());
        micButton.setShadeAlpha(alpha);
    }

    private void updatePaintAlpha(Paint paint, ValueAnimator valueAnimator) {
        int alpha = Math.round(255f*(float) valueAnimator.getAnimatedValue());
        paint.setAlpha(alpha);
        invalidate();
    }

    private void updateArcBounds() {
        // Centers a height-wide square horizontally; e.g. a 300 × 100 view gives left 100 and
        // right 200.
        float diff = getWidth()-getHeight();
        float left = diff/2f;
        float right = left+getHeight();
        float top = 0;
        float bottom = getHeight();
        arcBounds.set(left, top, right, bottom);
    }

    private void startAnimations() {
        animatePaintIn(0, outerPaint, null);
        animatePaintIn(400, middlePaint, null);
        // Only the inner fade-in carries a finish action, so the fade-out starts once it ends at
        // about 800 + 650 = 1450 ms.
        animatePaintIn(800, innerPaint, () -> startFadeOut());

        // The sweep raises the shade alpha from 0 to 255 with acceleration and ends at 1400 ms,
        // before the fade-out begins at about 1700 ms.
        sweepAnimator = ValueAnimator.ofFloat(0f, 1f);
        sweepAnimator.setDuration(1400);
        sweepAnimator.setInterpolator(new AccelerateInterpolator());
        sweepAnimator.addUpdateListener(valueAnimator -> {
            updateShade(valueAnimator);
        });
        sweepAnimator.start();
    }

    private void animatePaintIn(int startDelay, Paint paint, Runnable finishAction) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(650);
        valueAnimator.setStartDelay(startDelay);
        valueAnimator.addUpdateListener(valueAnimator1 -> updatePaintAlpha(paint, valueAnimator1));
        valueAnimator.start();
        if (finishAction != null) {
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    finishAction.run();
                }
            });
        }
    }

    private void setPaint(Paint paint) {
        paint.setAntiAlias(true);
        int color = 0xFF5B2F91;
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Stroke width also scales with SdkCore.defaultFontSize; alpha starts at 0 so each ring
        // stays invisible until its fade-in.
        paint.setStrokeWidth(1.4f* SdkCore.defaultFontSize);
        paint.setAlpha(0);
    }

    public void stopAnimation() {
        // Only a running sweep is cancelled; the fade animators keep running and the end listener
        // restarts the cycle while the view has a parent.
        if (sweepAnimator != null && sweepAnimator.isRunning()) {
            sweepAnimator.cancel();
            sweepAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The outer pair has the smallest start angle and so the longest arcs, 90°, then 60° for
        // the middle and 40° for the inner.
        drawArcPair(canvas, 45, outerInset, 0.825f, outerPaint);
        drawArcPair(canvas, 60, middleInset, 0.75f, middlePaint);
        drawArcPair(canvas, 70, innerInset, 0.65f, innerPaint);
    }

    // Restarts the pulse cycle once the fade-out ends, as long as the view is still attached.
    class PulseRingEndListener extends AnimatorListenerAdapter {
        final PulseRingView ringView;

        PulseRingEndListener(PulseRingView _view) {
            ringView = _view;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (ringView.getParent() != null) {
                ringView.startAnimations();
            }
        }
    }
}
