/*
 * Completes a push transition by passing the controller the screen, completion runnable and params
 * carried by the PushRunnable and its PushLayoutListener, with true as the fourth argument. The
 * optional dialog callback's onCancel runs afterwards. Android also calls onAnimationEnd after a
 * cancel, so a cancelled push still finishes here, while the other hooks do nothing.
 */
package app.screens2;

import android.animation.Animator;

import app.ui.DialogCallbacks;

class PushAnimationEndListener implements Animator.AnimatorListener {
    final PushRunnable pushRunnable;

    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationCancel(Animator animator) {
    }

    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationRepeat(Animator animator) {
    }

    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationStart(Animator animator) {
    }

    PushAnimationEndListener(PushRunnable pushRunnable) {
        this.pushRunnable = pushRunnable;
    }

    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationEnd(Animator animator) {
        PushRunnable pushRunnable = this.pushRunnable;
        // accessOnPushFinished runs before the callback, so the stack is settled when onCancel is
        // called.
        ScreenStackController.accessOnPushFinished(pushRunnable.layoutListener.controller, pushRunnable.incoming, pushRunnable.layoutListener.onComplete, true, pushRunnable.layoutListener.params);
        DialogCallbacks dialogCallbacks = this.pushRunnable.layoutListener.callbacks;
        if (dialogCallbacks != null) {
            dialogCallbacks.onCancel();
        }
    }
}
