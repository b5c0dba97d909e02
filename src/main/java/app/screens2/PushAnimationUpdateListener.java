/*
 * Feeds each frame of the push animation to the controller. The raw value from 0 to 100 becomes
 * the progress, the pop-progress routine applies it, and backgrounds for incoming and the pushed
 * screen are refreshed. With the linear interpolator the progress is 50 halfway through the
 * duration.
 */
package app.screens2;

import android.animation.ValueAnimator;

class PushAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final PushRunnable pushRunnable;

    PushAnimationUpdateListener(PushRunnable pushRunnable) {
        this.pushRunnable = pushRunnable;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        ScreenStackController.setProgress(this.pushRunnable.layoutListener.controller, ((Float) valueAnimator.getAnimatedValue()).floatValue());
        ScreenStackController.accessApplyPopProgress(this.pushRunnable.layoutListener.controller);
        PushRunnable pushRunnable = this.pushRunnable;
        pushRunnable.layoutListener.controller.updateBackgrounds(pushRunnable.incoming, pushRunnable.layoutListener.screen);
    }
}
