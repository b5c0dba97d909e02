/*
 * A vertical LinearLayout that, on its first measure with a non-zero height, records that height
 * as its target and animates its reported height from 0 up to it over 200 ms, while scaling and
 * fading its children in step. onMeasure and the animator share progress, expandStarted and
 * targetHeight: each frame updates progress and requests a layout, and onMeasure then reports
 * targetHeight × progress. A listener is told when expansion starts and ends, and
 * SdkCore.trackingEnabled is held false from the start until the animation ends.
 */
package com.gardafen.members.sdk.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.gardafen.members.sdk.SdkCore;

public final class ExpandingLinearLayout extends LinearLayout{
    /**
     * Animated fraction from 0 to 1, applied to targetHeight in onMeasure once expansion has
     * begun.
     */
    float progress;
    boolean expandStarted;
    /**
     * Natural height captured before expansion; once expandStarted is set it is never re-read, so
     * later content changes do not alter the final height.
     */
    int targetHeight;
    private LayoutActionsListener actionsListener;
    
    public ExpandingLinearLayout(final Context _context){
        super(_context);
        setOrientation(LinearLayout.VERTICAL);
    }
    
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (expandStarted) {
			// Children keep their natural measure while the reported height is scaled, e.g.
			// targetHeight 400 at progress 0.25 reports 100 px.
			super.setMeasuredDimension(getMeasuredWidth(), Math.round(targetHeight * progress));
		}
		else {
			targetHeight = getMeasuredHeight();

			// A zero height, e.g. no content yet, leaves expansion pending so a later measure
			// tries again.
			if (targetHeight != 0) {
				startExpand();
			}
		}
    }

    public void setOnLayoutActionsListener(LayoutActionsListener listener) {
        actionsListener = listener;
    }

	private void startExpand() {
		expandStarted = true;
		SdkCore.trackingEnabled = false;
		// Re-measures at once with progress still 0, so the layout collapses to zero height before
		// the first frame.
		requestLayout();

        if(actionsListener != null) {
            actionsListener.onExpandStarted();
        }

		final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(200);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				progress = (float)animator.getAnimatedValue();
				applyProgressToChildren();
				requestLayout();
			}
		});
		animator.start();
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				for (int i = 0; i < getChildCount(); i++) {
					getChildAt(i).setLayerType(View.LAYER_TYPE_HARDWARE, null);
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				for (int i = 0; i < getChildCount(); i++) {
					getChildAt(i).setLayerType(View.LAYER_TYPE_NONE, null);
				}

				if(actionsListener != null) {
					actionsListener.onExpandFinished();
				}

				SdkCore.trackingEnabled = true;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
	}
	
	private void applyProgressToChildren() {
		float scale = progress;
		float alpha = progress;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setScaleY(scale);
			child.setAlpha(alpha);
		}
	}

    public interface LayoutActionsListener {
        void onExpandFinished();

        void onExpandStarted();
    }
}
