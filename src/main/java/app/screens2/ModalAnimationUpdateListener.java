/*
 * Applies each frame of the modal slide-in, moving the container up and fading in the overlay in
 * step. For a container 800 px high, at fraction 0.5 the container sits at translationY 400 and
 * the overlay alpha is 0.5.
 */
package app.screens2;

import android.animation.ValueAnimator;

class ModalAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ModalLayoutListener modalListener;

    ModalAnimationUpdateListener(ModalLayoutListener modalLayoutListener) {
        this.modalListener = modalLayoutListener;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        ScreenStackController.accessModalContainer(this.modalListener.controller).setTranslationY(((Float) valueAnimator.getAnimatedValue()).floatValue());
        ScreenStackController.accessModalOverlay(this.modalListener.controller).setAlpha(valueAnimator.getAnimatedFraction());
    }
}
