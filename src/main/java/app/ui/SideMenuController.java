/*
 * Drives a slide-in side menu by moving a menu container horizontally, moving a background view
 * the opposite way, and fading the root container and a menu overlay. How far each moves or fades
 * depends on one shared offset. Callers feed drag positions to dragTo, then settle with open(),
 * close(callback) or cancelDrag. The settling methods start from the dragged offset while
 * isDragging is set, and from a fixed position otherwise. isAnimating locks out further open and
 * close requests until the running animation ends. isOpen turns true only when the opening
 * animation finishes, and close() is the single place that restores the hidden, non-focusable
 * resting state. While open() or close(callback) is animating, SdkCore.trackingEnabled is switched
 * off.
 */
package app.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import app.res.DimenIds;
import app.res.ResourceIds;
import app.screens.ActionMenuScreen;
import app.screens2.BaseScreen;
import app.screens2.ScreenStackController;
import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.utils.ContentRelativeLayout;
import com.gardafen.members.sdk.views.MenuItemView;
import com.gardafen.members.sdk.views.ScreenScrollView;
import com.gardafen.members.sdk.views.form.text.label.FormTextLabelTextView;

public final class SideMenuController {
    private MainActivity activity;
    public ViewGroup menuContainer;
    private ActionMenuScreen listener;
    public ScreenScrollView scrollView;
    private com.gardafen.members.sdk.views.MenuBackgroundView backgroundView;
    public ViewGroup rootContainer;
    public boolean menuEnabled;
    /**
     * Current translationX of menuContainer in pixels: -menuAreaWidth when hidden,
     * -menuAreaMinimum at the open resting point, and above that only while a drag stretches past
     * open.
     */
    private float offset;
    /**
     * Only one animator is kept; open() and close(callback) cancel a running one before replacing
     * it.
     */
    private ValueAnimator animator;
    private Interpolator interpolator;
    /**
     * Set by dragTo and setDragging, cleared by open() and both close methods; while set, open and
     * close animate from the current offset.
     */
    private boolean isDragging;
    /**
     * True from the start of an open or close animation until its end handler, so open() returns
     * false and close(callback) does nothing meanwhile.
     */
    private boolean isAnimating;
    private final int animationDuration;
    private float density;
    /**
     * Set true only in the open animation's end handler and false in close(), so it stays false
     * while the menu is sliding in.
     */
    private boolean isOpen;
    public boolean dragLocked;
    public ContentRelativeLayout contentLayout;

    public SideMenuController(MainActivity mainActivity, ViewGroup contentView){
        // The same 250 ms duration is used for both the open and the close animation; factor 2
        // makes getInterpolation return input to the fourth power.
        this.animationDuration = 250;this.interpolator = new AccelerateInterpolator(2);
        this.activity = mainActivity;
        this.density = mainActivity.getResources().getDisplayMetrics().density;
        this.menuContainer = (ViewGroup) contentView.findViewById(ResourceIds.menu_container);
        // Starts the menu shifted fully off-screen by its area width, the same position close()
        // restores.
        this.menuContainer.setTranslationX((float)(-mainActivity.getResources().getDimensionPixelSize(DimenIds.menuAreaWidth)));

        this.backgroundView = (com.gardafen.members.sdk.views.MenuBackgroundView)contentView.findViewById(ResourceIds.menu_background);
        this.contentLayout = (ContentRelativeLayout) this.activity.uiController.getContentContainer().findViewById(ResourceIds.main_content);
        this.contentLayout.attachSurface(this.backgroundView,mainActivity);
        this.rootContainer = (ViewGroup) contentView.findViewById(ResourceIds.main_container);
    }

    // Rubber-band easing: grows with x but never goes past 30.
    private float easeOffset(float x) {
        // Works in dp: dragTo divides by density before calling and multiplies after. Example: x =
        // 30 gives 30 * (1 - 1/1.95) ≈ 14.6, and x = 60 gives 30 * (1 - 1/2.9) ≈ 19.7.
        return (float)(30*(1.0D - 1.0D/(x*0.95D/30 + 1.0D)));
    }

    /**
     * Visits children in order; MenuItemView children are asked for their indicator, plain
     * non-group views are skipped.
     */
    private FormTextLabelTextView findNewMessageIndicator(ViewGroup viewGroup) {
        for(int i = 0; i < viewGroup.getChildCount(); i++) {
            View v = viewGroup.getChildAt(i);
            if (v instanceof MenuItemView) {
                FormTextLabelTextView textView = ((MenuItemView)v).getNewMessageIndicator();
                if (textView != null) {
                    return textView;
                }
            } else if (v instanceof ViewGroup) {
                return this.findNewMessageIndicator((ViewGroup)v);
            }
        }

        return null;
    }

    private void updateAlpha() {
        // Fraction of the area width by which the menu sits past its open point, floored at 0.
        // Example: width 300 px, minimum 60 px, offset -300 gives (300 - 60) / 300 = 0.8.
        float visible = (-this.offset - (float)this.activity.getResources().getDimensionPixelSize(DimenIds.menuAreaMinimum)) / (float)this.activity.getResources().getDimensionPixelSize(DimenIds.menuAreaWidth);
        if (visible < 0.0F) {
            visible = 0.0F;
        }
        // With the fourth-power curve, visible 0.8 gives a root alpha of 0.2^4 = 0.0016, and
        // visible 0 gives 1.
        float alpha = interpolator.getInterpolation(1.0F - visible);
        this.rootContainer.setAlpha(alpha);
        // The overlay fades linearly, so the same visible 0.8 leaves it at 0.2.
        activity.uiController.getMenuOverlay().setAlpha(1.0F - visible);
    }

    /**
     * f = 0 places the menu at its open resting offset; negative f moves it toward hidden, clamped
     * at -menuAreaWidth, and positive f stretches it past open with the rubber-band ease.
     */
    public void dragTo(float f) {
        if (MainActivity.sideMenuEnabled) {
            int minWidth = this.activity.getResources().getDimensionPixelSize(DimenIds.menuAreaMinimum);
            f -= (float)minWidth;
            this.isDragging = true;
            this.menuContainer.setVisibility(View.VISIBLE);
            this.menuContainer.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            this.activity.uiController.getMenuOverlay().setVisibility(View.VISIBLE);
            // Stretch case. Example: density 2 and f = 60 px before the subtraction give 30 dp,
            // ease 14.6 dp, about 29 px, so the offset becomes -menuAreaMinimum + 29.
            if (f > (float)(-minWidth)) {
                float eased = this.density * easeOffset(((float)minWidth + f) / this.density);
                float offset = (float)(-minWidth) + eased;
                this.offset = offset;
                this.menuContainer.setTranslationX(offset);
                this.backgroundView.setTranslationX((float)minWidth - eased);
            } else if (-f >= (float)this.activity.getResources().getDimensionPixelSize(DimenIds.menuAreaWidth)) {
                this.offset = (float)(-this.activity.getResources().getDimensionPixelSize(DimenIds.menuAreaWidth));
                this.menuContainer.setTranslationX(this.offset);
                // In every branch the background ends at -offset, mirroring the menu.
                this.backgroundView.setTranslationX(-this.offset);
            } else {
                this.offset = f;
                this.menuContainer.setTranslationX(f);
                this.backgroundView.setTranslationX(-this.offset);
            }
            // Alpha is recomputed on each drag step from the offset just stored.
            this.updateAlpha();
        }
    }

    public float getOffset(){
        return this.offset;
    }

    public FormTextLabelTextView getNewMessageIndicator2() {
        // Searches only when rootContainer's first child has the content_layout id; otherwise the
        // result is null.
        return (FormTextLabelTextView)(this.rootContainer.getChildCount() != 0 && this.rootContainer.getChildAt(0).getId() == ResourceIds.content_layout ? this.findNewMessageIndicator(this.rootContainer) : null);
    }

    /**
     * Marks as active the first menu entry whose action is a "screen" action named screenName. If no
     * listener is set or nothing matches, it does nothing.
     */
    public void setCurrentScreen(String screenName) {
        if (this.listener != null) {
            // The side_menu id is assigned to the menu screen's container in loadMenu.
            ViewGroup menuItem = (ViewGroup)this.rootContainer.findViewById(ResourceIds.side_menu);

            // Only direct children of the menu container are checked, and the first match wins.
            for(int i = 0; i < menuItem.getChildCount(); i++) {
                View v = menuItem.getChildAt(i);
                if (v instanceof MenuItemView) {
                   Field field = ((MenuItemView)v).getField();
                    if (field != null && field.action != null && field.action.type.equals("screen") && field.action.value.equals(screenName)) {
                        this.listener.activateView(v);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Animates toward the hidden position (-menuAreaWidth) and then calls close(). It continues
     * from the current drag offset. Without a drag it only runs while the menu is open.
     */
    public void close(final MainActivity.CompletionCallback finishCallback) {
        // Despite its name, this holds menuAreaWidth, the hidden target offset.
        int minWidth = this.activity.getResources().getDimensionPixelSize(DimenIds.menuAreaWidth);
        if (!this.isAnimating) {
            float startOffset;
            if (this.isDragging) {
                startOffset = this.offset;
            } else {
                if (!this.isOpen) {
                    return;
                }
                // Without a drag, the animation starts from the open resting offset, not from the
                // stored offset.
                startOffset = (float)(-this.activity.getResources().getDimensionPixelSize(DimenIds.menuAreaMinimum));
            }
            this.isDragging = false;
            if (this.animator != null && this.animator.isRunning()) {
                this.animator.cancel();
                this.animator = null;
            }
            // No interpolator is set here, so ValueAnimator's default accelerate-decelerate curve
            // applies, unlike open()'s decelerate curve.
            this.animator = ValueAnimator.ofFloat(startOffset, (float)(-minWidth));
            this.animator.setDuration((long)this.animationDuration);
            this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    offset = ((Float)valueAnimator.getAnimatedValue()).floatValue();
                    updateAlpha();
                    menuContainer.setTranslationX(offset);
                    backgroundView.setTranslationX(-offset);
                }
            });
            this.animator.start();
            this.isAnimating = true;
            // Tracking stays off until close() turns it back on at the end of the animation.
            SdkCore.trackingEnabled = false;
            this.animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // close() snaps to the exact hidden state and clears the flags before the
                    // callback runs, so the callback already sees isOpen false.
                    close();
                    if (finishCallback != null) {
                        finishCallback.run();
                    }

                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

                @Override
                public void onAnimationStart(Animator animator) {
                }
            });
        }
    }

    public boolean isAnimating(){
        return this.isAnimating;
    }

    public boolean isDragging(){
        return this.isDragging;
    }

    /**
     * Also true while the opening animation is still running.
     */
    public boolean isClosed(){
        return !this.isOpen;
    }

    public boolean isOpen(){
        return this.isOpen;
    }

    public boolean isDisabled(){
        return !MainActivity.sideMenuEnabled;
    }

    /** Drops a drag in progress, leaving the menu closed. */
    public void cancelDrag(){
        // Snaps straight to the hidden state with no animation; nothing happens when no drag is
        // active.
        if (this.isDragging) {
            close();
        }
    }

    public void refreshMenu() {
        if (this.listener != null) {
            this.listener.refresh();
        }

    }

    /** The menu's items, built once: the app's "SideMenu" screen (an ActionMenuScreen) in the menu's container. */
    private void loadMenu() {
        // Loads only while no listener is set, so a listener given through setListener also
        // prevents loading; a missing or non-ActionMenuScreen result leaves the menu unloaded.
        BaseScreen menu = this.listener != null ? null : Screen.loadScreenByName(this.activity, "SideMenu");
        if (menu instanceof ActionMenuScreen) {
            // Inflated without attaching so it gets rootContainer's layout params, then added
            // explicitly.
            View view = this.activity.getLayoutInflater().inflate(ScreenStackController.getLayoutFor(menu), this.rootContainer, false);
            this.rootContainer.addView(view);
            menu.attachView(this.activity.rootController, view);
            // This id is how setCurrentScreen finds the menu items later.
            menu.container.setId(ResourceIds.side_menu);
            menu.onScreenSet(menu.screen);
            setListener((ActionMenuScreen) menu);
        }
    }

    public void setListener(ActionMenuScreen listener){
        this.listener = listener;
    }

    public void setDragging(boolean dragging){
        this.isDragging = dragging;
    }

    /**
     * Resets the menu to hidden and non-focusable. Main-layout accessibility and focus are
     * restored, and the menu counts as closed.
     */
    public void close() {
        this.isAnimating = false;
        this.isDragging = false;
        SdkCore.trackingEnabled = true;
        // Undoes the accessibility hiding and focus blocking that the open animation's end handler
        // applied.
        this.activity.mainLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        this.activity.mainLayout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        this.isOpen = false;
        int dimensionPixelSize = this.activity.getResources().getDimensionPixelSize(DimenIds.menuAreaWidth);
        this.menuContainer.setTranslationX((float)(-dimensionPixelSize));
        // Matches the -offset mirroring used while dragging and animating.
        this.backgroundView.setTranslationX((float)dimensionPixelSize);
        this.activity.uiController.getMenuOverlay().setAlpha(0.0F);
        this.menuContainer.setVisibility(View.INVISIBLE);
        this.menuContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        this.activity.uiController.getMenuOverlay().setVisibility(View.GONE);
        this.activity.uiController.onMenuClosed();
        if (this.scrollView != null) {
            this.scrollView.scrollLocked = false;
        }
    }

    /**
     * Returns true once the opening animation has started. It returns false while an animation
     * runs, when uiController blocks the menu or the side menu is disabled, and when the menu is
     * already open and no drag is active.
     */
    public boolean open() {
        if (!this.isAnimating && !this.activity.uiController.menuBlocked && MainActivity.sideMenuEnabled) {
            // Runs before any layout work so the menu items exist when the menu becomes visible.
            loadMenu();
            int menuWidth = this.activity.getResources().getDimensionPixelSize(DimenIds.menuWidth);
            float startOffset;
            if (this.isDragging) {
                startOffset = this.offset;
            } else {
                if (this.isOpen) {
                    return false;
                }
                // Without a drag, the animation starts from -menuWidth, a different dimension from
                // the menuAreaWidth used for the hidden position.
                startOffset = (float)(-menuWidth);
            }
            this.isDragging = false;
            // The container is placed at -menuWidth first; the update listener then moves it to
            // each animated offset.
            this.menuContainer.setTranslationX((float)(-menuWidth));
            this.menuContainer.setVisibility(View.VISIBLE);
            this.menuContainer.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            this.activity.uiController.getMenuOverlay().setVisibility(View.VISIBLE);
            this.activity.uiController.getCurrentScreen().getHeader().reset();
            if (this.animator != null && this.animator.isRunning()) {
                this.animator.cancel();
                this.animator = null;
            }
            // Ends at the open resting offset; dragTo's stretch case and updateAlpha measure from
            // this same point.
            this.animator = ValueAnimator.ofFloat(startOffset, (float)(-this.activity.getResources().getDimensionPixelSize(DimenIds.menuAreaMinimum)));
            this.animator.setInterpolator(new DecelerateInterpolator());
            this.animator.setDuration(this.animationDuration);
            this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                    offset = (Float) valueAnimator.getAnimatedValue();
                    updateAlpha();
                    menuContainer.setTranslationX(offset);
                    backgroundView.setTranslationX(-offset);
                }
            });
            this.animator.start();
            this.isAnimating = true;
            SdkCore.trackingEnabled = false;
            this.animator.addListener(new Animator.AnimatorListener() {
                public final void onAnimationStart(Animator animator1) {
                }

                public final void onAnimationEnd(Animator animator1) {
                    isAnimating = false;
                    SdkCore.trackingEnabled = true;
                    isOpen = true;
                    // Hides the main layout from accessibility and blocks its focus so only the
                    // menu is reachable; close() reverses both.
                    activity.mainLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    activity.mainLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    activity.uiController.onMenuOpened();
                    // The announcement and showMenu calls happen only when SdkCore.enabled is
                    // false and a voice assistant is on.
                    if (!SdkCore.enabled && SdkCore.isVoiceAssistantEnabled()) {
                        menuContainer.announceForAccessibility("Menu Open");
                        if (listener == null) return;
                        // showMenu is called now and again after 700 ms, when a listener is set.
                        listener.showMenu();
                        activity.getMainHandler().postDelayed(new Runnable() {
                            public final void run() {
                                listener.showMenu();
                            }
                        }, 700);
                    }
                }

                public final void onAnimationCancel(Animator animator1) {
                }

                public final void onAnimationRepeat(Animator animator1) {
                }
            });
            return true;
        }
        return false;
    }
}
