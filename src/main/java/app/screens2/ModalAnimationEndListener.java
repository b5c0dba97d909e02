/*
 * Finishes the modal slide-in started by ModalLayoutListener. It clears focusability on the views
 * of the screen at the top of screenStack, drops the container's layer type and reports the modal
 * as shown. It also runs the optional dialog callback and re-enables tracking.
 */
package app.screens2;

import android.animation.Animator;

import app.events.ModalPresenter;
import app.events.PresentationSource;
import app.navigation.ScreenArgs;
import app.ui.DialogCallbacks;

import com.gardafen.members.sdk.SdkCore;

class ModalAnimationEndListener implements Animator.AnimatorListener {
    final ModalLayoutListener modalListener;

    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationCancel(Animator animator) {
    }

    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationRepeat(Animator animator) {
    }

    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationStart(Animator animator) {
    }

    ModalAnimationEndListener(ModalLayoutListener modalLayoutListener) {
        this.modalListener = modalLayoutListener;
    }

    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationEnd(Animator animator) {
        // Skipped when the modal screen or its name is null, or when the name is VideoConsultRoom;
        // in those cases the views of the screen at the top of the stack stay focusable.
        if (this.modalListener.screen.screen != null && this.modalListener.screen.screen.name != null && !this.modalListener.screen.screen.name.equals("VideoConsultRoom")) {
            ScreenStackController screenStackController = this.modalListener.controller;
            ScreenStackController.accessSetFocusableFor(screenStackController, ((BaseScreen) screenStackController.screenStack.peek()).valdaLor, false);
        }
        // Layer type 0 is View.LAYER_TYPE_NONE, which releases any layer the container used during
        // the animation.
        ScreenStackController.accessModalContainer(this.modalListener.controller).setLayerType(0, null);
        this.modalListener.screen.onScreenShown(ScreenArgs.MODAL_PRESENTED, ModalPresenter.createParams(PresentationSource.FROM_CONTROLLER, this.modalListener.controller.screenStack.peek()));
        DialogCallbacks dialogCallbacks = this.modalListener.callbacks;
        if (dialogCallbacks != null) {
            dialogCallbacks.onCancel();
        }
        // ModalLayoutListener turned tracking off before restoreFieldValues, and it is turned back
        // on only here, when the animation ends.
        SdkCore.trackingEnabled = true;
        if (SdkCore.isVoiceAssistantEnabled()) {
            this.modalListener.controller.updateAccessibilityFocus(true);
        }
        if (SdkCore.enabled) {
            // Visibility 8 is View.GONE, so while SdkCore.enabled is set the nav bar container
            // takes no space.
            this.modalListener.controller.getNavBarContainer().setVisibility(8);
        }
    }
}
