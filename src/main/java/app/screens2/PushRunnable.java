/*
 * Posted by PushLayoutListener, it sets up and starts a push. It restores the target's alpha,
 * takes the animated views of the second-from-top screen as the outgoing set, prepares both view
 * sets and rebuilds the animated views. Both screens are made visible and the lower one is hidden
 * from accessibility. A linear 0 to 100 animation with the controller's duration then drives
 * PushAnimationUpdateListener and ends in PushAnimationEndListener.
 */
package app.screens2;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

class PushRunnable implements Runnable {
    final BaseScreen incoming;
    final PushLayoutListener layoutListener;

    PushRunnable(PushLayoutListener pushLayoutListener, BaseScreen baseScreen) {
        this.layoutListener = pushLayoutListener;
        this.incoming = baseScreen;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.layoutListener.target.setAlpha(1.0f);
        ScreenStackController.setOutgoingViews(this.layoutListener.controller, this.incoming.getAnimatedViews());
        this.layoutListener.controller.updateAnimationMetrics();
        ScreenStackController.accessPrepareOutgoingViews(this.layoutListener.controller, true);
        ScreenStackController.accessPrepareIncomingViews(this.layoutListener.controller, true);
        ScreenStackController.accessRebuildAnimated(this.layoutListener.controller, this.incoming, this.layoutListener.screen);
        this.layoutListener.screen.getScreenView().setVisibility(View.VISIBLE);
        this.incoming.getScreenView().setVisibility(View.VISIBLE);
        // Value 4 hides the lower screen's view and all of its children from accessibility
        // services during the push.
        this.incoming.getScreenView().setImportantForAccessibility(4);
        View view = this.layoutListener.screen.accessoryView;
        if (view != null) {
            // Value 4 is View.INVISIBLE, so the pushed screen's accessory view keeps its space but
            // is not drawn.
            view.setVisibility(4);
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 100.0f);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(ScreenStackController.accessAnimationDuration(this.layoutListener.controller));
        animator.addUpdateListener(new PushAnimationUpdateListener(this));
        // onScreenHidden on the lower screen and restoreFieldValues on the pushed screen both run
        // before the animation starts.
        this.incoming.onScreenHidden();
        this.layoutListener.screen.restoreFieldValues();
        animator.start();
        animator.addListener(new PushAnimationEndListener(this));
    }
}
