/*
 * Starts the modal presentation on the first layout change of the modal container, once its height
 * is available as the slide's start offset. It animates translationY from that height down to 0
 * over 250 ms, restoring the screen's field values before the animation starts. It then removes
 * itself, so this runs only once per listener.
 */
package app.screens2;

import android.animation.ValueAnimator;
import android.view.View;

import app.ui.DialogCallbacks;

import com.gardafen.members.sdk.SdkCore;

class ModalLayoutListener implements View.OnLayoutChangeListener {
    final DialogCallbacks callbacks;
    final ScreenStackController controller;
    final BaseScreen screen;

    ModalLayoutListener(ScreenStackController screenStackController, BaseScreen baseScreen, DialogCallbacks dialogCallbacks) {
        this.controller = screenStackController;
        this.screen = baseScreen;
        this.callbacks = dialogCallbacks;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        ValueAnimator animator = ValueAnimator.ofFloat(ScreenStackController.accessModalContainer(this.controller).getHeight(), 0.0f);
        animator.setDuration(250L);
        animator.addUpdateListener(new ModalAnimationUpdateListener(this));
        // Tracking stays off through restoreFieldValues and the animation;
        // ModalAnimationEndListener switches it back on.
        SdkCore.trackingEnabled = false;
        this.screen.restoreFieldValues();
        animator.start();
        animator.addListener(new ModalAnimationEndListener(this));
        ScreenStackController.accessModalContainer(this.controller).removeOnLayoutChangeListener(this);
    }
}
