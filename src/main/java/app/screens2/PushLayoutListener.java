/*
 * Waits for a layout pass on the target view, then prepares and schedules the push animation. It
 * records the hit rectangles of the top screen and of the screen below it, and takes the top
 * screen's animated views as the incoming set. If that set is null it keeps listening for the next
 * layout; otherwise it detaches, hides the target and posts a PushRunnable on the main handler.
 */
package app.screens2;

import android.view.View;

import app.ui.DialogCallbacks;

import java.util.HashMap;
import java.util.Stack;

class PushLayoutListener implements View.OnLayoutChangeListener {
    final DialogCallbacks callbacks;
    final ScreenStackController controller;
    final Runnable onComplete;
    final HashMap params;
    final BaseScreen screen;
    final View target;

    PushLayoutListener(ScreenStackController screenStackController, View view, BaseScreen baseScreen, Runnable runnable, HashMap hashMap, DialogCallbacks dialogCallbacks) {
        this.controller = screenStackController;
        this.target = view;
        this.screen = baseScreen;
        this.onComplete = runnable;
        this.params = hashMap;
        this.callbacks = dialogCallbacks;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        ((BaseScreen) this.controller.screenStack.peek()).contentView.getHitRect(((BaseScreen) this.controller.screenStack.peek()).hitRect);
        Stack stack = this.controller.screenStack;
        // The stack must hold at least two screens here, or index size - 2 is out of range;
        // PushRunnable stores this second-from-top screen as incoming.
        BaseScreen baseScreen = (BaseScreen) stack.get(stack.size() - 2);
        baseScreen.contentView.getHitRect(baseScreen.hitRect);
        ScreenStackController.setIncomingViews(this.controller, ((BaseScreen) this.controller.screenStack.peek()).getAnimatedViews());
        if (ScreenStackController.accessIncomingViews(this.controller) == null) {
            return;
        }
        this.target.removeOnLayoutChangeListener(this);
        // Alpha stays 0 until PushRunnable sets it back to 1, after the posted setup has started.
        this.target.setAlpha(0.0f);
        this.controller.hostActivity.getMainHandler().post(new PushRunnable(this, baseScreen));
    }
}
