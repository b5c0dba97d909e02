/*
 * Concrete petal spinner, sized in pixels from a dp value, with its own scale and centering. A
 * repeating animator turns the petals and refreshes every frame, and startSpin also runs fraction
 * from 1 to 0. stopSpin cancels the spin, and resetState restores the rest pose 150 ms after the
 * animator ends. setProgress, applyScale and fadeOut change the view's own scale and alpha, while
 * showSpinner and hideSpinner switch the colors and the background.
 */
package com.gardafen.members.sdk.views.spinner;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import app.ui.ColorUtils2;
import resources.DrawableIds;

final class SpinnerPetal extends PetalSpinnerBase {
    private int activeColor;
    private int accentColor;
    private int size;

    private ValueAnimator spinAnimator;
    private Animation.AnimationListener listener;

    private boolean fadingOut;
    private float progress;

    public SpinnerPetal(Context context, float sizeDp) {
        super(context);
        activeColor = primaryColor;
        accentColor = secondaryColor;
        // Double the dp size in pixels: sizeDp 20 at density 2 gives 80.
        size = Math.round(density * sizeDp * 2f);
        spinAnimator = ValueAnimator.ofFloat(0f, 360f);
        spinAnimator.setDuration(900);
        spinAnimator.setInterpolator(new LinearInterpolator());
        // Repeats until cancelled, so onAnimationEnd runs only after the cancel in stopSpin.
        spinAnimator.setRepeatCount(ValueAnimator.INFINITE);

        spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // This works out to animated fraction times 360 minus 1; halfway through, rotation
                // is 179.
                rotation = -(1f - animation.getAnimatedFraction() * 360f);
                offsetRotation = rotation;
                refresh();
            }
        });

        spinAnimator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // resetState runs 150 ms after the spin ends, posted through the view's message
                // queue.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetState();
                    }
                }, 150);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Base fields are already set by super(), so resetState can refresh right away.
        showSpinner();
    }

    private float computeAlpha() {
        // Progress 0.5 gives alpha 0.4.
        return progress / 1.25f;
    }

    private void resetState() {
        // Inner right keeps the accent color; every other petal takes activeColor.
        topPetal.paint.setColor(activeColor);
        innerTopPetal.paint.setColor(activeColor);
        rightPetal.paint.setColor(activeColor);
        innerRightPetal.paint.setColor(accentColor);
        leftPetal.paint.setColor(activeColor);
        innerLeftPetal.paint.setColor(activeColor);
        fadingOut = false;
        // Fraction 1 with zero rotation is the rest pose, and at 1 updateColor yields activeColor.
        fraction = 1f;
        offsetRotation = 0f;
        rotation = 0;
        refresh();

        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    @Override
    public float getLocalScale() {
        // size already includes density, so the base density factor is left out; size 80 and scale
        // 1 give 0.56.
        return 0.007f * size * scale;
    }

    @Override
    public void translateMatrix(float translateX, float translateY) {
        // Centers the shape in the size-by-size area; size 80 adds 40 on each axis.
        matrix.postTranslate(size / 2f + translateX, size / 2f + translateY);
    }

    @Override
    public void updateColor() {
        // Blend from the accent color towards the active color during the early part of the transition
        if (fraction < 0.38f) {
            // Fraction 0.19 gives a blend weight of 0.5; from 0.38 upward activeColor is used
            // unchanged.
            currentColor = ColorUtils2.blend(accentColor, activeColor, fraction * 1f / 0.38f);
        } else {
            currentColor = activeColor;
        }
    }

    public void fadeOut() {
        // Makes applyScale ignore calls until startSpin clears the flag, so they cannot override
        // the fade's scale.
        fadingOut = true;

        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Scales the view from the current progress down to 0 over 150 ms.
        ValueAnimator fadeAnimator = ValueAnimator.ofFloat(progress, 0f);
        fadeAnimator.setDuration(150);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object obj = animation.getAnimatedValue();
                if (obj != null && obj instanceof Float) {
                    float value = (Float) obj;
                    setScaleX(value);
                    setScaleY(value);
                    setAlpha(computeAlpha());
                }
            }
        });
        fadeAnimator.start();
    }

    public void setAnimationListener(Animation.AnimationListener animationListener) {
        this.listener = animationListener;
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        if (listener != null) {
            listener.onAnimationEnd(getAnimation());
        }
    }

    @Override
    public void onAnimationStart() {
        super.onAnimationStart();
        if (listener != null) {
            listener.onAnimationStart(getAnimation());
        }
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // Below 1, alpha and scale follow progress; at 1 or more both are held at 1, so 0.5 gives
        // a scale of 0.5.
        setAlpha(progress < 1 ? computeAlpha() : 1f);
        setScaleX(progress < 1f ? progress : 1f);
        setScaleY(progress < 1f ? progress : 1f);
    }

    public void applyScale(float scale) {
        if (!fadingOut) {
            setScaleX(scale);
            setScaleY(scale);
        }
    }

    public void startSpin() {
        fadingOut = false;

        setLayerType(View.LAYER_TYPE_NONE, null);

        // This animator only updates fraction; the spin animator's refresh is what draws it, so
        // both are started together.
        ValueAnimator colorAnimator = ValueAnimator.ofFloat(0f, 1f);
        colorAnimator.setDuration(250);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = 1f - animation.getAnimatedFraction();
            }
        });
        colorAnimator.start();
        spinAnimator.start();
    }

    public void stopSpin() {
        // Cancelling ends the animator, which reaches onAnimationEnd and schedules resetState.
        if (spinAnimator.isRunning()) {
            spinAnimator.cancel();
        }
    }

    public void hideSpinner() {
        // White petals with no background, repainted through resetState.
        activeColor = Color.WHITE;
        setBackgroundResource(0);
        resetState();
    }

    public void showSpinner() {
        activeColor = primaryColor;
        // Primary-colored petals on the spinner background drawable, repainted through resetState.
        setBackgroundResource(DrawableIds.spinnerBackground);
        resetState();
    }
}
