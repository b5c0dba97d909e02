/*
 * Manages a stack of BaseScreen objects inside one screen container, together with the navigation
 * bar drawn above them, and animates pushes, pops, back swipes and modal screens. Screen-to-screen
 * moves are driven by the shared progress value from 0 to 100. prepareOutgoingViews and
 * prepareIncomingViews give each animated view an AnimTag window, rebuildAnimated merges the
 * views, and applyPushProgress or applyPopProgress move them while updateNavBarPositions blends
 * the bar between the two top screens' offsets, margins and colours. The animating and
 * transitioning flags make pushes, pops and gestures wait while a move runs. A modal is shown by a
 * child controller whose root view sits in modalContainer and whose parentController points back
 * here, so close, back, refresh and layout calls travel along that chain.
 */
package app.screens2;

import ai.AnimIds;
import ai.DimenIds;
import ai.DrawableIds;
import ai.LayoutIds;
import ai.ResourceIds;
import ai.StringIds;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import app.fields.AccessibilityViewsKt;
import app.fields.StringFormats;
import app.palette.PaletteFactory;
import palette.DefaultProviderFactory;
import palette.PaletteColors;

import com.gardafen.members.sdk.AppPreferences;
import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.MainActivity2;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.SdkInstance;
import com.gardafen.members.sdk.api.RequestParams;
import com.gardafen.members.sdk.api.UrlResponse;
import com.gardafen.members.sdk.data.Action;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.data.TDFont;
import com.gardafen.members.sdk.data.navigationBar.NavigationBarConfig;
import com.gardafen.members.sdk.views.ClickActionListener;
import com.gardafen.members.sdk.views.FormFieldView;
import com.gardafen.members.sdk.views.NavBarOverlayLayout;
import com.gardafen.members.sdk.views.ScreenBackgroundImageView;
import com.gardafen.members.sdk.views.ScreenScrollView;
import com.gardafen.members.sdk.views.TDImageButton;
import com.gardafen.members.sdk.views.spinner.ProgressSpinner;
import com.gardafen.members.sdk.views.spinner.TDSwipeRefreshLayout;
import com.gardafen.members.sdk.views.spinner.androiddefault.SwipeRefreshLayout;

import app.refresh.RefreshLayout;

import app.screens.AgreementScreen;
import app.screens.EntryScreen;
import app.screens.FlowContinuationScreen;
import app.screens.TableScreen;
import app.screens.QuickbloxChatScreen;
import app.screens.StaticListScreen;
import app.screens.TopCardScreen;
import app.screens.VideoVisitScreen2;

import app.rendavan.ContainerScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import app.events.ModalPresenter;
import app.events.PresentationSource;
import app.navigation.ScreenArgs;

import org.json.JSONObject;

import app.ui.AccessibilityGuard;
import app.ui.ColorUtils2;
import app.ui.DialogCallbacks;
import app.ui.FontStyles;
import app.ui.ScreenObserver;
import app.ui.SdkUtils;
import app.ui.Logger2;
import app.ui.TouchSample;

/**
 * The TouchSampleListener callback resetTouchSamples clears the velocity samples kept in
 * swipeTargets, which the gesture listener feeds through TouchSample.computeVelocity.
 */
public final class ScreenStackController implements TouchSample.TouchSampleListener {
    /**
     * Edge strip that receives back swipes and side-menu drags; its width comes from the
     * gestureWidth dimension, or it spans the whole container after expandGestureView.
     */
    public View gestureView;
    public ScreenObserver screenObserver;
    /**
     * Title margins in pixels, read by loadDimensions from buttonPadding and titlePadding;
     * configureNavBar gives a side the larger margin when a button sits there.
     */
    private int marginSmall;
    private int marginLarge;
    private NavigationBarConfig navBarConfig;
    /**
     * Negative button_offset in pixels. A left button translated by it, or a right button
     * translated by its negation, is moved off its place; an offset of 0 means the button is in
     * place and visible.
     */
    private int navBarOffset;
    private RelativeLayout.LayoutParams savedNavParams;
    private TDImageButton savedBackButton;
    /**
     * Width in pixels of the edge band; a side-menu drag that starts inside it is shifted left by
     * this amount so the menu does not jump by the band's width.
     */
    private int slideThreshold;
    private TDImageButton savedCloseButton;
    /**
     * On release of a slow side-menu drag, half of this value decides between closing and opening
     * the menu.
     */
    private float flingThreshold;
    /**
     * View-relative X of the last ACTION_DOWN on the gesture strip, used to turn later raw X
     * positions into a drag distance.
     */
    private float touchStartX;
    /**
     * True while a push, pop or swipe animation runs; together with transitioning it makes
     * pushViewController and popScreen return at once, and it makes the gesture listener ignore
     * touches.
     */
    public boolean animating;
    /**
     * Set on a back-swipe ACTION_DOWN and cleared when the swipe settles either way; popScreen and
     * pushViewController also refuse to start while it is set.
     */
    private boolean transitioning;
    /**
     * Horizontal (or vertical, for bottom slides) distance in pixels that an animated view travels
     * while it fades in or out.
     */
    private float slideDistance;
    /**
     * Animated views of the screen that is leaving; their AnimTag windows are set by
     * prepareOutgoingViews.
     */
    private ArrayList outgoingViews;
    /**
     * Animated views of the screen that is arriving; their AnimTag windows are set by
     * prepareIncomingViews.
     */
    private ArrayList incomingViews;
    /**
     * Length in milliseconds of a full 0-to-100 progress run; set to 1300 by
     * updateAnimationMetrics, and partial runs scale it by the distance left.
     */
    private long animationDuration;
    /**
     * Sum of weighted view counts from updateAnimationMetrics; every window width and spacing in
     * the prepare methods is a constant divided by it, so more views give narrower windows.
     */
    private int animationSteps;
    /**
     * Largest screen container height seen so far; getMaxHeight only raises it.
     */
    private int maxHeight;
    /**
     * Set only on controllers created by showModalScreen; null on the root controller, which is
     * what onCloseTapped, the gesture code and refreshScreens test.
     */
    private ScreenStackController parentController;
    /**
     * Screen shown as a modal above this stack, or null; it is also the guard against showing two
     * modals at once.
     */
    public BaseScreen modalScreen;
    /**
     * Progress fraction (0..1) where the incoming views' windows begin, computed by
     * prepareOutgoingViews, so that method must run before prepareIncomingViews.
     */
    private float startOffset;
    /**
     * Window end of the last outgoing view; applyPopProgress hides the lower screen's content once
     * progress passes it.
     */
    private float endOffset;
    /**
     * Makes the lower screen's content hiding in applyPopProgress happen once per push;
     * pushViewController clears it.
     */
    private boolean hasDimmed;
    /**
     * Latest velocity from TouchSample.computeVelocity; on release, values above 10 open the side
     * menu and values below -10 close it.
     */
    private float swipeDelta;
    private ValueAnimator fadeAnimator;
    /**
     * Spacer weight in the nav bar row, copied from the top screen or blended between the two top
     * screens.
     */
    private float navWeight;
    /**
     * Reference to this controller handed to TouchSample.computeVelocity from inside the anonymous
     * touch listener.
     */
    private ScreenStackController self = this;
    /**
     * Screens from root at index 0 to top; many methods peek() it without a size check and so need
     * at least one screen, since Stack.peek throws on an empty stack.
     */
    public Stack screenStack = new Stack<>();
    // transition progress, from 0 to 100
    private float progress = 100.0F;
    /**
     * Easing for arriving views (decelerate), leaving views (accelerate) and the nav bar (both);
     * each maps a 0..1 fraction, so callers divide progress by 100 and multiply the result back by
     * 100.
     */
    private Interpolator decelerator = new DecelerateInterpolator();
    private Interpolator accelerator = new AccelerateInterpolator();
    private Interpolator accelerateDecelerate = new AccelerateDecelerateInterpolator();
    public boolean touchBlocked = false;
    /**
     * Touch samples passed to TouchSample.computeVelocity for side-menu fling detection and
     * cleared by resetTouchSamples.
     */
    private LinkedList swipeTargets = new LinkedList<>();
    /**
     * Incoming plus outgoing views (and any card frames) walked by applyPushProgress and
     * applyPopProgress on each progress change.
     */
    private ArrayList animatedViews = new ArrayList<>();
    /**
     * Field values of screens with TDScreenOptionSaveFieldValues, keyed by screen name; a later
     * save of a screen with the same name replaces the earlier one.
     */
    public HashMap savedFieldValues = new HashMap<>();
    private float[] bounds = new float[4];
    private float leftCache = -1.0F;
    private float rightCache = -1.0F;
    private float topCache = -1.0F;
    private float bottomCache = -1.0F;
    /**
     * Extra progress margin (1.5) on both ends of a window in applyPopProgress, so views still get
     * a final update when an animation frame skips past a window edge.
     */
    private final float toleranceDp;
    /**
     * Set only when the host is a MainActivity; hostActivity always holds the host, while
     * side-menu, keyboard and dialog calls go through this field.
     */
    private MainActivity activity;
    public MainActivity2 hostActivity;
    /**
     * Hex identity hash that prefixes this controller's log lines so nested modal controllers can
     * be told apart.
     */
    public String hashId;
    private View rootView;
    private RelativeLayout navBarContainer;
    private FrameLayout screenContainer;
    private FrameLayout modalContainer;
    private View modalOverlay;
    private RelativeLayout navBar;
    public ImageView logoImage;
    private TDImageButton menuButton;
    private TDImageButton backButton;
    private TDImageButton closeButton;
    private TDImageButton secondaryCloseButton;
    private View spacer;
    private LinearLayout titleLayout;
    public ImageView centerLogo;
    public TextView titleView;
    private ImageView menuLogo;
    private NavBarOverlayLayout navBarOverlay;

    /**
     * Inflates the container layout, finds the nav bar views, wires their listeners and the
     * gesture strip, and adds the root view to parent. The stack starts empty, so a screen must be
     * added with addScreenView before any method that peeks the stack runs.
     */
    public ScreenStackController(MainActivity2 host, ViewGroup parent) {
        this.toleranceDp = 1.5F;
        if (host instanceof MainActivity) {
            this.activity = (MainActivity) host;
        }
        this.hostActivity = host;
        this.hashId = Integer.toHexString(this.hashCode());

        // attachToRoot is false so the view takes parent's layout params without being added; it
        // is added only after its children are found and wired.
        this.rootView = host.getLayoutInflater().inflate(LayoutIds.screen_view_container, parent, false);

        this.navBarContainer = (RelativeLayout) this.rootView.findViewById(ResourceIds.nav_bar_container);
        if (SdkCore.enabled) {
            this.navBarContainer.setContentDescription(this.activity.getResources().getString(StringIds.navbar_accessibility));
        }
        this.screenContainer = (FrameLayout) rootView.findViewById(ResourceIds.screen_container);
        this.modalContainer = (FrameLayout) rootView.findViewById(ResourceIds.modal_container);
        this.modalOverlay = rootView.findViewById(ResourceIds.modal_overlay);

        // Consuming every touch on the dim layer keeps the screens under a modal from being tapped
        // or swiped through it.
        this.modalOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        // An empty click listener also makes the overlay clickable, so clicks end here too.
        this.modalOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO; with setFocusable(false) the dim layer is skipped
        // by screen readers and keyboard focus.
        this.modalOverlay.setImportantForAccessibility(2);
        this.modalOverlay.setFocusable(false);
        this.navBar = (RelativeLayout) this.rootView.findViewById(ResourceIds.nav_bar);
        // In debug mode the bar takes no height; updateTopMargin also returns early in that mode,
        // leaving screen margins as laid out.
        if (SdkInstance.isDebugMode()) {
            this.navBar.getLayoutParams().height = 0;
            this.navBar.setVisibility(View.GONE);
        }
        if (SdkCore.enabled) {
            this.navBar.setContentDescription(this.activity.getString(StringIds.nav_bar_accessibility));
        }
        this.logoImage = (ImageView) this.rootView.findViewById(ResourceIds.logo_image);
        this.menuButton = (TDImageButton) this.rootView.findViewById(ResourceIds.menu_button);
        this.backButton = (TDImageButton) this.rootView.findViewById(ResourceIds.back_button);
        this.closeButton = (TDImageButton) this.rootView.findViewById(ResourceIds.close_button);
        this.secondaryCloseButton = (TDImageButton) this.rootView.findViewById(ResourceIds.secondary_close_button);
        this.spacer = this.rootView.findViewById(ResourceIds.spacer);
        this.titleLayout = (LinearLayout) this.rootView.findViewById(ResourceIds.title_bar);
        this.centerLogo = (ImageView) this.rootView.findViewById(ResourceIds.center_logo);
        this.titleView = (TextView) this.rootView.findViewById(ResourceIds.page_title);
        this.menuLogo = (ImageView) this.rootView.findViewById(ResourceIds.menu_logo);
        this.navBarOverlay = (NavBarOverlayLayout) this.rootView.findViewById(ResourceIds.nav_bar_overlay);
        // Letter spacing comes from SdkUtils for this host and is set once; later font changes in
        // applyTitleFont do not reset it.
        this.titleView.setLetterSpacing(SdkUtils.getLetterSpacing(host));

        parent.addView(this.rootView);
        // The gesture listener is installed before loadDimensions; this is harmless because it
        // reads the thresholds only when a touch arrives.
        this.installGestureListener();
        this.loadDimensions();
        // When SdkCore.enabled is set, fixed identifiers starting with an underscore are used;
        // otherwise the menu button gets a localized spoken label and an AccessibilityGuard
        // delegate.
        if (SdkCore.enabled && menuButton != null && menuLogo != null) {
            menuButton.setContentDescription("_button_menu");
            menuLogo.setContentDescription("_Image_logo");
        } else if (menuButton != null) {
            menuButton.setContentDescription(SdkCore.config.localize("Menu Button. Double tap to open menu."));
            menuButton.setAccessibilityDelegate(new AccessibilityGuard());
        }
        // In the standalone build there is no side menu, so the menu button is hidden and gets no
        // click handler.
        if (!SdkUtils.isStandaloneSdk()) {
            this.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap during the menu's own animation is ignored; otherwise the tap toggles
                    // the menu, and updateMenuState runs only when open() reports true.
                    if (activity.sideMenu.isAnimating())
                        return;
                    if (!activity.sideMenu.isClosed())
                        activity.sideMenu.close();
                    else if (activity.sideMenu.open())
                        activity.updateMenuState();
                }
            });
        } else this.menuButton.setVisibility(View.GONE);

        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap that only dismissed the soft keyboard does nothing else.
                if (SdkUtils.hideKeyboard(activity))
                    return;
                // A top screen that refuses swipe-back also refuses the back button, but only when
                // there is a screen below it.
                if (screenStack.size() > 1 && !((BaseScreen) screenStack.peek()).canSwipeBack())
                    return;
                if (activity.keyboardVisible)
                    activity.dismissKeyboard();
                // Outside the standalone build, the back button shows the start-over tip until its
                // Okay button sets the alert flag in AppPreferences; after that, or in the
                // standalone build, it pops one screen with animation.
                if (!SdkUtils.isStandaloneSdk() && !AppPreferences.Companion.peekInstance().getAlertView())
                    showStartOverHint();
                else popScreen(true, false, null);
            }
        });

        // A long press offers to return to the first screen of the stack.
        this.backButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (activity.keyboardVisible)
                    activity.dismissKeyboard();
                // Returning confirmStartOver's result marks the long press consumed, unless the
                // press only dismissed the keyboard.
                return confirmStartOver();
            }
        });
        this.updateAccessibilityLabels();
        final ScreenStackController controller = this;
        // Both close buttons share one handler; which one is on screen is set by the offsets that
        // configureNavBar computes.
        View.OnClickListener closeTap = v -> controller.onCloseTapped(host, v);
        this.closeButton.setOnClickListener(closeTap);
        this.secondaryCloseButton.setOnClickListener(closeTap);
        // The same Tab handler goes on each nav bar button so keyboard focus can move from the bar
        // into the screen content.
        View.OnKeyListener tabListener = (v, keyCode, event) -> handleTabKey(v, keyCode, event);
        this.menuButton.setOnKeyListener(tabListener);
        this.closeButton.setOnKeyListener(tabListener);
        this.secondaryCloseButton.setOnKeyListener(tabListener);
        this.backButton.setOnKeyListener(tabListener);
    }

    /**
     * These package-private static methods, down to accessSaveScreenFields, let other classes in
     * this package call private steps and read or set private state; they add no logic, so the
     * rules of each target method apply unchanged.
     */
    static void accessAnimateSwipeBack(ScreenStackController controller) {
        controller.animateSwipeBack();
    }

    static void accessOnPushFinished(ScreenStackController controller, BaseScreen previous, Runnable onComplete,
            boolean animated, HashMap params) {
        controller.onPushFinished(previous, onComplete, animated, params);
    }

    static boolean accessCanStartBackGesture(ScreenStackController controller) {
        return controller.canStartBackGesture();
    }

    static float accessPercentFromX(ScreenStackController controller, float x) {
        return controller.percentFromX(x);
    }

    static void accessUpdatePullToRefresh(ScreenStackController controller, BaseScreen top, boolean force) {
        controller.updatePullToRefresh(top, force);
    }

    static void accessShowStartOverHint(ScreenStackController controller) {
        controller.showStartOverHint();
    }

    static void accessUpdateBackgrounds(ScreenStackController controller, BaseScreen lower, BaseScreen top) {
        controller.updateBackgrounds(lower, top);
    }

    static void accessApplyPushProgress(ScreenStackController controller) {
        controller.applyPushProgress();
    }

    static void accessApplyPopProgress(ScreenStackController controller) {
        controller.applyPopProgress();
    }

    static void accessAnimateToCompletion(ScreenStackController controller) {
        controller.animateToCompletion();
    }

    static void accessFinishTransition(ScreenStackController controller) {
        controller.finishTransition();
    }

    static void accessResumeTopScreen(ScreenStackController controller) {
        controller.resumeTopScreen();
    }

    static void accessResetChildAlpha(ScreenStackController controller) {
        controller.resetChildAlpha();
    }

    static void accessPrepareIncomingViews(ScreenStackController controller, boolean recalculating) {
        controller.prepareIncomingViews(recalculating);
    }

    static void accessPrepareOutgoingViews(ScreenStackController controller, boolean recalculating) {
        controller.prepareOutgoingViews(recalculating);
    }

    static void accessSetFocusableFor(ScreenStackController controller, HashMap target, boolean focusable) {
        controller.setFocusableFor(target, focusable);
    }

    static void accessRebuildAnimated(ScreenStackController controller, BaseScreen top, BaseScreen dest) {
        controller.rebuildAnimated(top, dest);
    }

    static void accessSetModalClickable(ScreenStackController controller, boolean isClickable) {
        controller.setModalClickable(isClickable);
    }

    static void accessUpdateFocusability(ScreenStackController controller, BaseScreen top) {
        controller.updateFocusability(top);
    }

    static void accessNotifySdkClosed(ScreenStackController controller) {
        controller.notifySdkClosed();
    }

    static View accessModalOverlay(ScreenStackController controller) {
        return controller.modalOverlay;
    }

    static ArrayList accessIncomingViews(ScreenStackController controller) {
        return controller.incomingViews;
    }

    static ArrayList accessOutgoingViews(ScreenStackController controller) {
        return controller.outgoingViews;
    }

    static MainActivity accessActivity(ScreenStackController controller) {
        return controller.activity;
    }

    static float accessTouchStartX(ScreenStackController controller) {
        return controller.touchStartX;
    }

    static int accessSlideThreshold(ScreenStackController controller) {
        return controller.slideThreshold;
    }

    static float accessFlingThreshold(ScreenStackController controller) {
        return controller.flingThreshold;
    }

    static FrameLayout accessModalContainer(ScreenStackController controller) {
        return controller.modalContainer;
    }

    static ScreenStackController accessParentController(ScreenStackController controller) {
        return controller.parentController;
    }

    static FrameLayout accessScreenContainer(ScreenStackController controller) {
        return controller.screenContainer;
    }

    static ScreenStackController accessSelf(ScreenStackController controller) {
        return controller.self;
    }

    static LinkedList accessSwipeTargets(ScreenStackController controller) {
        return controller.swipeTargets;
    }

    static float accessProgress(ScreenStackController controller) {
        return controller.progress;
    }

    static long accessAnimationDuration(ScreenStackController controller) {
        return controller.animationDuration;
    }

    static float accessSwipeDelta(ScreenStackController controller) {
        return controller.swipeDelta;
    }

    static void setIncomingViews(ScreenStackController controller, ArrayList views) {
        controller.incomingViews = views;
    }

    static void setOutgoingViews(ScreenStackController controller, ArrayList views) {
        controller.outgoingViews = views;
    }

    static void setTransitioning(ScreenStackController controller, boolean transitioning) {
        controller.transitioning = transitioning;
    }

    static void setTouchStartX(ScreenStackController controller, float x) {
        controller.touchStartX = x;
    }

    static void setProgress(ScreenStackController controller, float progress) {
        controller.progress = progress;
    }

    static void setSwipeDelta(ScreenStackController controller, float delta) {
        controller.swipeDelta = delta;
    }

    static void accessSaveScreenFields(ScreenStackController controller, BaseScreen top) {
        controller.saveScreenFields(top);
    }

    /**
     * A right-button icon from navBarConfig takes priority; without one the secondary close button
     * shows the emergency mark.
     */
    private int getSecondaryCloseIconRes() {
        final Integer icon = getRightIcon();
        return icon != null ? icon.intValue() : DrawableIds.ic_emergency_mark;
    }

    /**
     * Cross-fades the title row and the menu logo. At alpha 0.25 the logo is gone and the title is
     * at 1 - 0.5 = 0.5; at 0.75 the title is at 0 and the logo is shown at 1.5 - 1 = 0.5; exactly
     * 0 shows the title fully.
     */
    private void applyTitleLogoFade(float alpha) {
        if (alpha == (float) 0) {
            this.menuLogo.setVisibility(View.GONE);
            this.titleLayout.setAlpha((float) 1);
        } else if (alpha < 0.5) {
            this.menuLogo.setVisibility(View.GONE);
            this.titleLayout.setAlpha((float) 1 - (alpha * (float) 2));
        } else {
            this.menuLogo.setVisibility(View.VISIBLE);
            this.menuLogo.setAlpha((alpha * (float) 2) - (float) 1);
            this.titleLayout.setAlpha((float) 0);
        }
    }

    /**
     * TDScreenOptionStickyFooter chooses the footer layout in every build; otherwise the
     * standalone build uses the kiosk layout and others use the normal one.
     */
    public static int getLayoutFor(BaseScreen screen) {
        Screen data = screen.screen;
        boolean t = data != null && data.params.contains("TDScreenOptionStickyFooter");
        int normalLayout = SdkUtils.isStandaloneSdk() ? LayoutIds.screen_view_kiosk : LayoutIds.screen_view;
        return t ? LayoutIds.screen_view_footer : normalLayout;
    }

    /**
     * With SdkCore.enabled the buttons get fixed identifiers; otherwise labels come from
     * navBarConfig when it provides one, and from localized defaults when it does not.
     */
    private void updateAccessibilityLabels() {
        if (SdkCore.enabled) {
            backButton.setContentDescription("_button_back");
            closeButton.setContentDescription("_button_close");
            secondaryCloseButton.setContentDescription("_button_close_type_2");
        } else {
            backButton.setContentDescription(getBackLabel());
            closeButton.setContentDescription(getCloseLabel());
            secondaryCloseButton.setContentDescription(getCloseLabel());
        }
    }

    /**
     * Called for each configureNavBar because the close icons depend on the current screen's
     * navBarConfig.
     */
    private void applyButtonIcons() {
        backButton.setImageResource(DrawableIds.tdm2_ic_back);
        closeButton.setImageResource(getCloseIconRes());
        secondaryCloseButton.setImageResource(getSecondaryCloseIconRes());
        menuButton.setImageResource(DrawableIds.ic_menu);
    }

    /**
     * A title font from navBarConfig wins; a missing config, title config or font falls back to
     * the medium font.
     */
    private void applyTitleFont() {
        final NavigationBarConfig config = this.navBarConfig;
        TDFont font = (config != null && config.getTitleConfig() != null && this.navBarConfig.getTitleConfig().getFont() != null) ? this.navBarConfig.getTitleConfig().getFont() : FontStyles.mediumFont();
        TDFont.setFont(this.titleView, font);
    }

    /**
     * Only FormFieldView values are changed; both normal and touch-mode focusability are set, so
     * fields of a covered screen cannot take focus.
     */
    private void setFocusableFor(HashMap target, boolean focusable) {
        for (Map.Entry pair : (Set<Map.Entry>) target.entrySet()) {
            if (pair.getValue() instanceof FormFieldView) {
                ((View) pair.getValue()).setFocusable(focusable);
                ((View) pair.getValue()).setFocusableInTouchMode(focusable);
            }
        }
    }

    /**
     * Must run after the prepare methods, because copyTagToAnimated copies the AnimTag windows
     * they set.
     */
    private void rebuildAnimated(BaseScreen top, BaseScreen dest) {
        this.animatedViews.clear();

        // A TopCardScreen's content frame is tagged and appended to incomingViews or outgoingViews
        // so the frame moves with its cards.
        if (dest instanceof TopCardScreen)
            copyTagToAnimated(dest.contentLayer, ((TopCardScreen) dest).contentFrame);
        if (top instanceof TopCardScreen) {
            copyTagToAnimated(top.contentLayer, ((TopCardScreen) top).contentFrame);
        }

        // animatedViews lists incoming views first and then outgoing ones, including any card
        // frames added above.
        animatedViews.addAll(incomingViews);
        animatedViews.addAll(outgoingViews);
    }

    /**
     * Passed as the close callback from a modal's child controller so the parent removes the modal
     * after the top screen's close step.
     */
    private void hideParentModal() {
        this.parentController.hideModal();
    }

    /**
     * Handles taps on both close buttons. The first case that applies wins: navBarConfig
     * right-button action, closing the modal this controller lives in, finishing the standalone
     * host, or the host's back handling.
     */
    private void onCloseTapped(MainActivity2 host, View view) {
        Logger2.logInfo(this, " " + hashId + " close button tapped");
        BaseScreen top = getTopScreen();
        if (top != null) {
            NavigationBarConfig config = this.navBarConfig;
            // A configured right-button action replaces every other close behaviour and runs on
            // the top screen.
            if (config != null && config.getRightButtonConfig() != null && this.navBarConfig.getRightButtonConfig().getAction() != null) {
                top.performAction(this.navBarConfig.getRightButtonConfig().getAction(), null);
                return;
            }
        }
        ScreenStackController parent = this.parentController;
        // Inside a modal the top screen may run its own step before calling back to hide the
        // parent's modal; with an empty stack nothing happens.
        if (parent != null && parent.hasModal()) {
            if (screenStack.size() > 0 && screenStack.peek() != null) {
                ScreenStackController controller = this;
                ((BaseScreen) screenStack.peek()).onCloseRequested(() -> controller.hideParentModal());
            }
        } else if (SdkUtils.isStandaloneSdk()) {
            // The standalone host is finished and its exit uses the modal enter/exit animations.
            host.finish();
            host.overridePendingTransition(AnimIds.modal_enter, AnimIds.modal_exit);
        } else {
            host.onBackPressed();
        }
    }

    // Moves Tab focus past the screen container straight to the content below it.
    private static boolean handleTabKey(View view, int keyCode, KeyEvent keyEvent) {
        if (keyEvent.hasNoModifiers() && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_TAB) {
            // When forward focus would land on the screen container, FOCUS_DOWN from the button is
            // asked for the next view instead; if that search finds nothing, the key is left to
            // the default handling.
            View nextView = view.focusSearch(View.FOCUS_FORWARD);
            if (nextView != null && nextView.getId() == ResourceIds.screen_container) {
                View nextNextView = view.focusSearch(View.FOCUS_DOWN);
                if (nextNextView != null) {
                    nextNextView.requestFocus();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scans source's children for the first one taking part in the transition, gives dest the same
     * AnimTag and appends dest to that child's list; the scan stops after the first match, and an
     * empty or null source or a null dest changes nothing.
     */
    private void copyTagToAnimated(ViewGroup source, View dest) {
        if (dest == null || source == null || source.getChildCount() == 0)
            return;
        for (int i = 0; i < source.getChildCount(); i++) {
            View child = source.getChildAt(i);
            Object tag = child.getTag();
            if (tag != null && incomingViews.contains(child) || outgoingViews.contains(child)) {
                dest.setTag(tag);
                if (incomingViews.contains(child))
                    incomingViews.add(dest);
                else if (outgoingViews.contains(child))
                    outgoingViews.add(dest);
                return;
            }
        }
    }

    /**
     * Shows a video room as a modal-like screen without a child controller; it is used by both
     * showModalScreen and pushViewController, so video screens never enter the stack.
     */
    private void launchVideoRoom(BaseScreen videoScreen, DialogCallbacks callbacks) {
        if (screenStack.size() > 0) {
            Screen screen = ((BaseScreen) screenStack.get(screenStack.size() - 1)).screen;
            // The top screen can ask for an open dialog to be closed whenever it is left.
            if (screen != null && screen.params.contains("TDScreenOptionDismissDialogOnTransition")) {
                activity.dismissDialog();
            }
        }
        VideoVisitScreen2 videoVisit = (VideoVisitScreen2) videoScreen;
        videoVisit.attachActivity(videoVisit.mainActivity = activity);
        videoVisit.callbacks = callbacks;
        // Keyboard focus and screen readers are kept out of the nav bar while the video room is
        // up; hideModalScreen restores both.
        getNavBarContainer().setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        getNavBarContainer().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        // The current top screen is passed as the presentation source in the params given to
        // onScreenShown.
        HashMap params = ModalPresenter.createParams(PresentationSource.FROM_CONTROLLER, screenStack.peek());
        MainActivity2 host = this.hostActivity;
        VideoVisitScreen2 current = host.videoScreen;
        // An active call is ended first and the new room is shown from the end callback; when the
        // current call is already ending, neither branch shows the new room.
        if (current != null) {
            if (!current.isEnding) {
                current.endCall(new Runnable() {
                    @Override
                    public void run() {
                        hostActivity.videoScreen = videoVisit;
                        videoScreen.onScreenShown(ScreenArgs.LAUNCH_VIDEO_ROOM, params);
                    }
                });
            }
        } else {
            host.videoScreen = videoVisit;
            videoScreen.onScreenShown(ScreenArgs.LAUNCH_VIDEO_ROOM, params);
        }
    }

    /**
     * Reapplies every dimension that can change with the configuration, then recomputes the nav
     * bar for the top screen; the stack must not be empty.
     */
    private void updateLayoutParams() {
        loadDimensions();

        ViewGroup.LayoutParams navBarParams = this.navBar.getLayoutParams();
        navBarParams.height = this.activity.scaledDimen(DimenIds.mainNavBarHeight);
        this.navBar.setLayoutParams(navBarParams);

        this.titleLayout.setTranslationY((float) this.activity.scaledDimen(DimenIds.titleTranslationOffset));

        ViewGroup.MarginLayoutParams titleParams = (ViewGroup.MarginLayoutParams) this.titleLayout.getLayoutParams();
        titleParams.height = this.activity.scaledDimen(DimenIds.titleHeight);
        this.titleLayout.setLayoutParams(titleParams);

        ViewGroup.LayoutParams logoParams = this.logoImage.getLayoutParams();
        logoParams.height = this.activity.scaledDimen(DimenIds.logoImageHeight);
        this.logoImage.setLayoutParams(logoParams);

        ViewGroup.LayoutParams gestureParams = this.gestureView.getLayoutParams();
        gestureParams.width = this.activity.scaledDimen(DimenIds.gestureWidth);
        this.gestureView.setLayoutParams(gestureParams);

        ViewGroup.MarginLayoutParams backParams = (ViewGroup.MarginLayoutParams) this.backButton.getLayoutParams();
        backParams.leftMargin = this.activity.scaledDimen(DimenIds.buttonPadding);
        backParams.topMargin = this.activity.scaledDimen(DimenIds.buttonMargin);
        this.backButton.setLayoutParams(backParams);

        ViewGroup.MarginLayoutParams closeParams = (ViewGroup.MarginLayoutParams) this.closeButton.getLayoutParams();
        closeParams.rightMargin = this.activity.scaledDimen(DimenIds.buttonPadding);
        closeParams.topMargin = this.activity.scaledDimen(DimenIds.buttonMargin);
        this.closeButton.setLayoutParams(closeParams);

        ViewGroup.MarginLayoutParams secondaryCloseParams = (ViewGroup.MarginLayoutParams) this.secondaryCloseButton.getLayoutParams();
        secondaryCloseParams.width = this.activity.scaledDimen(DimenIds.buttonSize);
        secondaryCloseParams.height = this.activity.scaledDimen(DimenIds.buttonSize);
        this.secondaryCloseButton.setLayoutParams(secondaryCloseParams);

        ViewGroup.MarginLayoutParams menuParams = (ViewGroup.MarginLayoutParams) this.menuButton.getLayoutParams();
        menuParams.width = this.activity.scaledDimen(DimenIds.menuWidth);
        menuParams.height = this.activity.scaledDimen(DimenIds.menuHeight);
        menuParams.leftMargin = this.activity.scaledDimen(DimenIds.menuMarginLeft);
        menuParams.topMargin = this.activity.scaledDimen(DimenIds.menuMarginTop);
        this.menuButton.setLayoutParams(menuParams);

        // configureNavBar recomputes the top screen's offsets and margins, and
        // updateNavBarPositions applies them to the resized views.
        this.configureNavBar((BaseScreen) this.screenStack.peek());
        this.updateNavBarPositions();
    }

    /**
     * Always stops a running refresh spinner. With force false pull-to-refresh is turned off; with
     * force true it is turned on only when the screen has TDScreenOptionPullToRefresh, and
     * otherwise its enabled state is left as it was.
     */
    private void updatePullToRefresh(BaseScreen top, boolean force) {
        RefreshLayout refreshLayout = top.refreshLayout;
        if (refreshLayout != null) {
            if (refreshLayout.isRefreshing()) {
                top.refreshLayout.setRefreshing(false);
            }
            if (!force) {
                top.refreshLayout.setRefreshEnabled(false);
            } else {
                Screen screen = top.screen;
                if (screen != null && screen.params.contains("TDScreenOptionPullToRefresh")) {
                    top.refreshLayout.setRefreshEnabled(true);
                }
            }
        }
    }

    /**
     * Reads navigation_bar_config from the screen data; anything that is not a JSON object clears
     * the config, and so does JSON that NavigationBarConfig.Factory cannot parse.
     */
    private void loadNavBarConfig(Screen screen) {
        Object config = SdkUtils.getScreenDataValue(screen, "navigation_bar_config");
        if (config instanceof JSONObject) {
            this.navBarConfig = NavigationBarConfig.Factory.fromJsonOrNull((JSONObject) config);
        } else {
            this.navBarConfig = null;
        }
    }

    /**
     * Only screens with TDScreenOptionSaveFieldValues are saved; the map is keyed by screen name,
     * so the latest save wins.
     */
    private void saveScreenFields(BaseScreen top) {
        if (top.screen.params.contains("TDScreenOptionSaveFieldValues"))
            this.savedFieldValues.put(top.screen.name, top.collectFieldValues());
    }

    /**
     * true installs an empty listener so the modal container is clickable; false removes the
     * listener.
     */
    private void setModalClickable(boolean isClickable) {
        if (isClickable) {
            this.modalContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        } else {
            this.modalContainer.setOnClickListener((View.OnClickListener) null);
        }
    }

    /**
     * A screen with TDScreenOptionNavBarOverlay has its overlay collapsed before it is covered by
     * a push.
     */
    private void applyNavBarOverlay(BaseScreen top) {
        Screen screen = top.screen;
        if (screen != null && screen.params.contains("TDScreenOptionNavBarOverlay")) {
            this.navBarOverlay.collapse();
        }
    }

    /**
     * Makes the first button whose offset is 0, in the order menu, back, close, secondary close,
     * the only focusable one; when none has offset 0, focusability is left unchanged.
     */
    private void updateFocusability(BaseScreen top) {
        if (top.menuOffset == (float) 0) {
            menuButton.setFocusable(true);
            backButton.setFocusable(false);
            closeButton.setFocusable(false);
            secondaryCloseButton.setFocusable(false);
        } else if (top.backOffset == (float) 0) {
            menuButton.setFocusable(false);
            backButton.setFocusable(true);
            closeButton.setFocusable(false);
            secondaryCloseButton.setFocusable(false);
        } else if (top.closeOffset == (float) 0) {
            menuButton.setFocusable(false);
            backButton.setFocusable(false);
            closeButton.setFocusable(true);
            secondaryCloseButton.setFocusable(false);
        } else if (top.secondaryOffset == (float) 0) {
            menuButton.setFocusable(false);
            backButton.setFocusable(false);
            closeButton.setFocusable(false);
            secondaryCloseButton.setFocusable(true);
        }
    }

    /**
     * Finishes a back swipe: progress runs from its current value to 0, then the top screen is
     * popped. Requires at least two screens in the stack.
     */
    private void animateSwipeBack() {
        if (this.progress < (float) 0) {
            this.progress = (float) 0;
        }
        // Duration scales with the distance left: with 1300 ms and progress 40, the run takes 13 ×
        // 40 = 520 ms; progress below 0 is first clamped to 0.
        long dur = (long) (this.animationDuration / 100.0F * this.progress);

        // Both screens are captured before the animation because the stack is popped only in the
        // end listener.
        final BaseScreen baseScreen = (BaseScreen) screenStack.get(screenStack.size() - 2);
        final BaseScreen top = (BaseScreen) screenStack.peek();
        top.onScreenHidden();

        ValueAnimator anim = ValueAnimator.ofFloat(this.progress, (float) 0);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(dur);
        // Each frame moves the views through applyPushProgress, whose windows run from high to low
        // progress, and fades the backgrounds.
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                progress = (Float) valueAnimator.getAnimatedValue();
                applyPushProgress();
                updateBackgrounds(baseScreen, top);
            }
        });
        anim.start();

        // animating blocks pushes, pops and gestures until the end listener clears it.
        animating = true;

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animating = false;
                // Views were given hardware layers for the move; they are set back to no layer
                // once it ends.
                for (View v : (ArrayList<View>) incomingViews) {
                    v.setLayerType(View.LAYER_TYPE_NONE, null);
                }
                for (View v : (ArrayList<View>) outgoingViews) {
                    v.setLayerType(View.LAYER_TYPE_NONE, null);
                }
                // The top screen's own view is removed, which may not be the last child when a
                // dropped screen's view is still in the container.
                screenContainer.removeView(top.getScreenView());
                // Fields are saved before the pop, while top's data is still available.
                saveScreenFields(top);
                screenStack.pop();
                // resetChildAlpha works on the new top, undoing alpha and X offsets left from the
                // move.
                resetChildAlpha();
                configureNavBar((BaseScreen) screenStack.peek());
                // The revealed screen's fields take focus again after setFocusableFor turned them
                // off when it was covered.
                setFocusableFor(((BaseScreen) screenStack.peek()).valdaLor, true);
                ((BaseScreen) screenStack.peek()).onScreenShown(ScreenArgs.POP_SCREEN, ModalPresenter.createParams(PresentationSource.FROM_CONTROLLER, top));
                ((BaseScreen) screenStack.peek()).getScrollView().enableTouch();
                updatePullToRefresh((BaseScreen) screenStack.peek(), true);
                // Only the root controller hands the new top's menu scroll view to the side menu.
                if (parentController == null && ((BaseScreen) screenStack.peek()).menuScrollView != null) {
                    activity.sideMenu.scrollView = ((BaseScreen) screenStack.peek()).menuScrollView;
                    activity.updateMenuState();
                }
                // Cleared last so new gestures start only once the stack and nav bar are
                // consistent.
                transitioning = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }
        });
    }

    /**
     * Font, icons and labels all read navBarConfig, so configureNavBar calls this right after
     * loading the config.
     */
    private void refreshChrome() {
        applyTitleFont();
        applyButtonIcons();
        updateAccessibilityLabels();
    }

    /**
     * Completes a push, after its animation or directly when animate is false. It resets the
     * incoming views, handles the start of a new flow, notifies both screens and hides every
     * screen view except the new one.
     */
    private void onPushFinished(BaseScreen previous, Runnable onComplete, boolean animated, HashMap params) {
        animating = false;
        SdkCore.trackingEnabled = true;
        // Incoming views are put back to no offset, full alpha and no hardware layer, so no
        // leftover transform remains whatever the last frame was.
        ArrayList incoming = incomingViews;
        if (incoming != null) {
            for (View view : (ArrayList<View>) incoming) {
                view.setTranslationX(0.0F);
                view.setTranslationY(0.0F);
                view.setAlpha(1.0F);
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        }
        ArrayList outgoing = outgoingViews;
        if (outgoing != null) {
            for (View view : (ArrayList<View>) outgoing) {
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        }
        previous.onCovered();
        BaseScreen top = (BaseScreen) screenStack.peek();
        // A screen with progress 0 starts a new flow, so the back stack is dropped.
        if (top.screen.progress == 0) {
            top.requestParams = new RequestParams();
            // A FlowContinuationScreen on either side keeps the previous response.
            if (!(previous instanceof FlowContinuationScreen) && !(top instanceof FlowContinuationScreen)) {
                top.response = null;
            }
            for (BaseScreen screen : (Stack<BaseScreen>) screenStack) {
                if (screen != top) {
                    screen.onScreenHidden();
                }
            }
            // For example, stack [A, B, C] with C pushed at progress 0 becomes [C]; every
            // container child except the last, which is C's view added by pushViewController, is
            // removed.
            screenStack.clear();
            screenStack.add(top);
            if (screenContainer.getChildCount() > 1) {
                ViewGroup container = screenContainer;
                container.removeViews(0, container.getChildCount() - 1);
            }
        }
        // Extra params are merged into the top screen's request params after the new-flow reset,
        // so they survive it.
        if (params != null) {
            top.requestParams.params.putAll(params);
        }
        // Undoes the transparent background and colour filters set during the move.
        applyScreenBackground(top);
        top.onPushCompleted();
        top.onScreenShown(ScreenArgs.PUSH_SCREEN, ModalPresenter.createParams(PresentationSource.FROM_CONTROLLER, previous));
        Screen screen = top.screen;
        if (screen != null) {
            String name = screen.name;
            // The covered screen's fields stop taking focus unless the new screen's name is
            // VideoConsultRoom.
            if (name != null && !name.equals("VideoConsultRoom")) {
                setFocusableFor(previous.valdaLor, false);
            }
        }
        // Both scroll views take touches again after the move; the prepare steps of a gesture or
        // pop turn them off.
        top.getScrollView().enableTouch();
        previous.getScrollView().enableTouch();
        // Only the root controller hands the top screen's menu scroll view to the side menu.
        if (parentController == null) {
            ScreenScrollView scrollView = top.menuScrollView;
            if (scrollView != null) {
                MainActivity mainActivity = activity;
                mainActivity.sideMenu.scrollView = scrollView;
                mainActivity.updateMenuState();
            }
        }
        // Every container child but the last is set GONE; a back swipe or pop sets the one below
        // VISIBLE again.
        for (int i = 0; i < screenContainer.getChildCount() - 1; i++) {
            screenContainer.getChildAt(i).setVisibility(View.GONE);
        }
        MainActivity2 host = activity;
        // Releases the drag lock set at the start of pushViewController.
        host.sideMenu.dragLocked = false;
        // onComplete is posted to the main handler, so it runs after this method and the remaining
        // steps here have finished.
        if (onComplete != null) {
            host.getMainHandler().post(onComplete);
        }
        // A previous screen with TDScreenOptionDropFromBackstack leaves the stack after being
        // covered, so back goes past it; its view stays in the container.
        if (previous.screen.params.contains("TDScreenOptionDropFromBackstack")) {
            screenStack.remove(previous);
        }
    }

    /**
     * Called after nav bar positions change and after a modal is hidden.
     */
    private void notifySdkClosed() {
        SdkInstance.notifyStackChanged();
    }

    // Moves accessibility focus into the modal once it is shown, or back to the screens.
    void updateAccessibilityFocus(boolean toModal) {
        AccessibilityViewsKt.sendFocusEvent(toModal ? modalContainer : screenContainer);
    }

    /**
     * Styles the header of a modal that has no child controller, as the web view modals do;
     * onConfigurationChanged calls it for that case.
     */
    private void applyModalHeaderStyle() {
        TDFont.setFont((TextView) modalContainer.findViewById(ResourceIds.modal_close_text), FontStyles.boldFont().inMedium());
        TDFont.setFont((TextView) modalContainer.findViewById(ResourceIds.modal_subtitle), FontStyles.mediumFont().inMedium());
        TDFont.setFont((TextView) modalContainer.findViewById(ResourceIds.modal_title), FontStyles.mediumFont().inMedium());
        View header = modalContainer.findViewById(ResourceIds.modal_header);
        ViewGroup.LayoutParams headerParams = header.getLayoutParams();
        headerParams.height = activity.scaledDimen(DimenIds.modalHeaderHeight);
        header.setLayoutParams(headerParams);
    }

    /**
     * A screen with TDScreenOptionNavBarLogo always gets a white bar; otherwise the bar matches
     * the screen's background colour.
     */
    private int getBarBackground(BaseScreen top) {
        if (top.screen.params.contains("TDScreenOptionNavBarLogo")) {
            return Color.WHITE;
        }
        return top.backgroundColor;
    }

    /**
     * The target gets a new copy of the source's layout params rather than the same object, so
     * later changes to one do not move the other; the drawable itself is shared.
     */
    private void copyButton(TDImageButton source, TDImageButton target) {
        if (source != null && target != null) {
            target.setLayoutParams(new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) source.getLayoutParams()));
            target.setImageDrawable(source.getDrawable());
        }
    }

    /**
     * Shown on the first back tap outside the standalone build; its single Okay button stores the
     * alert flag and then pops.
     */
    private void showStartOverHint() {
        ArrayList buttons = new ArrayList<>();
        Field f = new Field();
        f.title = SdkCore.config.localize("Okay");
        // The button colour name comes from the top screen's bar colour; an empty name or white
        // becomes lightBlue.
        f.color = ((BaseScreen) screenStack.peek()).screen.barColor;
        if (f.color.isEmpty() || f.color.equals("white"))
            f.color = "lightBlue";
        f.clickActionListener = new ClickActionListener() {
            @Override
            public void onClick(Field field) {
                activity.setStartingOver(true);
                AppPreferences.Companion.peekInstance().setAlertView(true);
                popScreen(true, false, null);
            }
        };
        buttons.add(f);
        this.activity.showDialog(SdkCore.config.localize("Hold down the back button to start over"), SdkCore.config.localize("HERE'S A TIP"), SdkCore.config.localize("It's just that simple."), null, buttons, false, null);
    }

    /**
     * The refresh layout class differs between the standalone and the other builds, so the
     * matching cast is chosen here.
     */
    private void disableRefresh(View screenView) {
        if (SdkUtils.isStandaloneSdk()) {
            ((SwipeRefreshLayout) screenView.findViewById(ResourceIds.refresh_layout)).setRefreshEnabled(false);
        } else {
            ((TDSwipeRefreshLayout) screenView.findViewById(ResourceIds.refresh_layout)).setRefreshEnabled(false);
        }
    }

    /**
     * The overlay is visible while either screen has a positive logo alpha; its alpha follows raw
     * progress, not the eased value used for the buttons.
     */
    private void updateNavBarOverlay(float fromAlpha, float toAlpha) {
        if (fromAlpha > 0 || toAlpha > 0) {
            this.navBarOverlay.setVisibility(View.VISIBLE);
            this.navBarOverlay.setAlpha(lerp(fromAlpha, toAlpha, this.progress));
        } else {
            this.navBarOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Places the nav bar buttons, title row, spacer and colours. With one screen the top's values
     * are applied directly; with two or more each is blended from the screen below to the top by
     * the eased progress.
     */
    private void updateNavBarPositions() {
        final BaseScreen top = (BaseScreen) screenStack.peek();

        final LinearLayout.LayoutParams spacerParams = (LinearLayout.LayoutParams) this.spacer.getLayoutParams();

        if (this.screenStack.size() < 2) {
            this.backButton.setTranslationX(top.backOffset);
            this.closeButton.setTranslationX(top.closeOffset);
            this.secondaryCloseButton.setTranslationX(top.secondaryOffset);
            this.menuButton.setTranslationX(top.menuOffset);

            if (activity != null && activity.navBarLogo != null)
                this.centerLogo.setTranslationX(top.menuOffset);

            this.navWeight = top.weight;
            spacerParams.weight = this.navWeight;
            this.spacer.setLayoutParams(spacerParams);

            RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) this.titleLayout.getLayoutParams();
            l.setMargins(top.leftMargin, 0, top.rightMargin, 0);
            // A widthFraction of 0 makes the title row 0 wide; any other value makes it
            // MATCH_PARENT (-1).
            if (top.widthFraction == (float) 0) {
                l.width = 0;
            } else {
                l.width = -1;
            }

            this.titleLayout.setLayoutParams(l);

            // The overlay's visibility and alpha follow the screen's logo alpha.
            if (top.getLogoAlpha() > 0) {
                this.navBarOverlay.setVisibility(View.VISIBLE);
                this.navBarOverlay.setAlpha(top.getLogoAlpha());
            } else {
                this.navBarOverlay.setVisibility(View.GONE);
            }

            setButtonColor(top.barColor);
            applyTitleLogoFade(top.logoAlpha);

        } else {

            final BaseScreen lower = (BaseScreen) this.screenStack.get(this.screenStack.size() - 2);

            // Eases progress with accelerate-decelerate; progress 25 gives 0.5 + cos(1.25π)/2 ≈
            // 0.146, so p ≈ 14.6. With a lower back offset of -40 and a top offset of 0 the button
            // then sits at about -34.
            float p = this.accelerateDecelerate.getInterpolation(this.progress / 100.0F) * 100.0F;

            this.backButton.setTranslationX(lerp(lower.backOffset, top.backOffset, p));
            this.closeButton.setTranslationX(lerp(lower.closeOffset, top.closeOffset, p));
            this.secondaryCloseButton.setTranslationX(lerp(lower.secondaryOffset, top.secondaryOffset, p));
            this.menuButton.setTranslationX(lerp(lower.menuOffset, top.menuOffset, p));

            if (activity != null && activity.navBarLogo != null)
                this.centerLogo.setTranslationX(lerp(lower.menuOffset, top.menuOffset, p));

            this.navWeight = lerp(lower.weight, top.weight, p);
            spacerParams.weight = this.navWeight;
            this.spacer.setLayoutParams(spacerParams);

            RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) this.titleLayout.getLayoutParams();
            int margin = Math.round(lerp((float) lower.leftMargin, (float) top.leftMargin, p));
            int rightMargin = Math.round(lerp((float) lower.rightMargin, (float) top.rightMargin, p));
            // Space left for the title row between the blended margins; both screens'
            // widthFraction values scale it before blending.
            float width = this.rootView.getWidth() - margin - rightMargin;

            l.width = Math.round(lerp(width * lower.widthFraction, width * top.widthFraction, p));
            l.setMargins(margin, 0, rightMargin, 0);
            // The title row's params are changed in place, so the parent is asked to lay out
            // again.
            this.titleLayout.getParent().requestLayout();

            updateNavBarOverlay(lower.getLogoAlpha(), top.getLogoAlpha());

            // blendARGB takes a 0..1 ratio, so the 0..100 eased value is divided by 100.
            setButtonColor(ColorUtils.blendARGB(lower.barColor, top.barColor, p / 100));
            applyTitleLogoFade(lerp(lower.logoAlpha, top.logoAlpha, p));
        }

        // Runs after every placement, including each progress step.
        notifySdkClosed();
    }

    /**
     * No back gesture while a video visit is active, while the overlay is expanded, or when the
     * top screen sets TDScreenOptionDisableBackGesture; an empty stack allows it.
     */
    private boolean canStartBackGesture() {
        if (SdkCore.videoVisitActive && activity.videoScreen != null) {
            return false;
        }
        if (navBarOverlay.isExpanded()) {
            return false;
        }
        BaseScreen top = getTopScreen();
        return top == null || !top.screen.params.contains("TDScreenOptionDisableBackGesture");
    }

    /**
     * Cross-fades the two screens' backgrounds during a move: background images only when at least
     * one exists and the two differ ignoring case, and background colours whenever they differ.
     */
    void updateBackgrounds(BaseScreen lower, BaseScreen top) {
        String lowerImage = lower.screen.backgroundImage;
        String topImage = top.screen.backgroundImage;
        if ((!lowerImage.isEmpty() || !topImage.isEmpty()) && !lowerImage.equalsIgnoreCase(topImage)) {
            if (lower.backgroundView != null) {
                if (!lowerImage.isEmpty()) {
                    float current = progress;
                    // Below 45 the lower image gets a white filter whose alpha grows with
                    // progress: progress 20 gives round(20 × 5.6) = 112; from 45 up, and when the
                    // lower screen has no image, the filter is opaque white (-1 as an ARGB int).
                    if (current < 45.0F) {
                        int argb = Color.argb(Math.round(current * 5.6F), 255, 255, 255);
                        lower.backgroundView.setColorFilter(argb);
                    } else {
                        lower.backgroundView.setColorFilter(-1);
                    }
                } else {
                    lower.backgroundView.setColorFilter(-1);
                }
            }
            if (top.backgroundView != null) {
                if (!topImage.isEmpty()) {
                    float current = progress;
                    // Above 55 the top image gets a filter and is made visible on its next
                    // message-loop turn; at 55 or below, or without an image, it is kept
                    // INVISIBLE.
                    if (current > 55.0F) {
                        int argb = Color.argb(Math.round((55.0F - current) * 5.6F), 255, 255, 255);
                        top.backgroundView.setColorFilter(argb);
                        if (top.backgroundView.getVisibility() != View.VISIBLE) {
                            top.backgroundView.post(new Runnable() {
                                @Override
                                public void run() {
                                    top.backgroundView.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    } else {
                        top.backgroundView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    top.backgroundView.setVisibility(View.INVISIBLE);
                }
            }
        }
        int lowerColor = lower.backgroundColor;
        int topColor = top.backgroundColor;
        // The blended colour is painted on the lower screen's background layer, which shows
        // through the top's transparent layer during a swipe or pop.
        if (lowerColor != topColor) {
            int blended = ColorUtils.blendARGB(lowerColor, topColor, progress / 100.0F);
            lower.backgroundLayer.setBackgroundColor(blended);
        }
    }

    /**
     * Maps a raw X to progress, falling from left to right: with a 1080-pixel root, x = 270 gives
     * 100 - 270 / 10.8 = 75, and the right edge gives 0.
     */
    private float percentFromX(float x) {
        return 100.0F - x / (this.rootView.getWidth() / 100.0F);
    }

    /**
     * Moves every animated view for the current progress using windows where start is above end,
     * since progress falls during pops and back swipes. With fewer than two screens it does
     * nothing.
     */
    private void applyPushProgress() {
        if (this.screenStack.size() < 2) {
            return;
        }

        final BaseScreen top = (BaseScreen) this.screenStack.peek();

        updateNavBarPositions();

        for (int i = 0; i < this.animatedViews.size(); ++i) {
            View child = (View) this.animatedViews.get(i);

            AnimTag apTag = (AnimTag) child.getTag();
            // Inside the window, pctComplete is how far progress has fallen through it, scaled to
            // 0..100. A window 88.24 to 70.59 has t = 0.1765; at progress 79.41 that is 8.83 /
            // 0.1765 = 50, the accelerator makes 25, so the view sits a quarter of slideDistance
            // to the right at alpha 0.75.
            if (this.progress <= apTag.start && this.progress >= apTag.end) {
                float t = (apTag.start - apTag.end) / 100.0F;
                float pctComplete = apTag.start - this.progress;
                if (pctComplete < (float) 0) {
                    pctComplete = 0;
                }

                pctComplete /= t;
                switch (apTag.direction) {
                    // An arriving view moves from -slideDistance to 0; for a window 50 to 14.71 at
                    // progress 32.35, pct is 50, the decelerator gives 75, the view is at -0.25 ×
                    // slideDistance and alpha 0.75.
                    case ANIM_FROM_LEFT: {
                        float eased = this.decelerator.getInterpolation(pctComplete / 100.0F) * 100.0F;
                        child.setTranslationX(-this.slideDistance + lerp(0, this.slideDistance, eased));
                        child.setAlpha(lerp(0, 1, eased));
                        break;
                    }
                    case ANIM_TO_RIGHT: {
                        float eased = this.accelerator.getInterpolation(pctComplete / 100.0F) * 100.0F;
                        child.setTranslationX(lerp(0, this.slideDistance, eased));
                        child.setAlpha(lerp(1, 0, eased));
                        break;
                    }
                    default:
                        break;
                }
            } else if (this.outgoingViews.contains(child) && this.progress < apTag.start) {
                child.setAlpha((float) 0);
            } else if (this.incomingViews.contains(child) && this.progress > apTag.end) {
                child.setAlpha((float) 0);
            } else if (this.incomingViews.contains(child) && this.progress <= apTag.end) {
                child.setTranslationX((float) 0);
                child.setAlpha((float) 1);
            } else if (this.outgoingViews.contains(child) && this.progress >= apTag.start) {
                child.setAlpha((float) 1);
                child.setTranslationX((float) 0);
            }
        }

        // The end of the last view in outgoingViews; with no outgoing views it stays 100, so any
        // progress below 100 hides the content.
        float lastEnd = 100.0F;
        if (this.outgoingViews.size() > 0) {
            AnimTag outgoingEndTag = (AnimTag) ((View) this.outgoingViews.get(this.outgoingViews.size() - 1)).getTag();
            lastEnd = outgoingEndTag.end;
        }

        // Below that end all of the top's animated views have left, so its whole scroll content is
        // hidden.
        if (this.progress < lastEnd) {
            top.getScrollView().getChildAt(0).setVisibility(View.INVISIBLE);
        } else {
            top.getScrollView().getChildAt(0).setVisibility(View.VISIBLE);
        }

        // The top screen gets the raw progress for its own effects.
        top.onPushProgress(this.progress);
    }

    /**
     * Moves every animated view using windows where start is below end, as progress rises toward
     * 100; arriving views come in from the right or bottom and leaving ones go to the left or
     * bottom.
     */
    private void applyPopProgress() {
        if (this.screenStack.size() < 2) {
            return;
        }
        final BaseScreen top = (BaseScreen) this.screenStack.peek();

        updateNavBarPositions();

        boolean setHeader = false;

        for (int i = 0; i < this.animatedViews.size(); ++i) {
            View view = (View) this.animatedViews.get(i);

            AnimTag apTag = (AnimTag) view.getTag();
            // Windows are widened by toleranceDp on both sides. Inside a window, pctComplete can
            // go slightly past 0..100 at the edges, and lerp clamps the result.
            if (this.progress >= apTag.start - toleranceDp && this.progress <= apTag.end + toleranceDp) {
                // The first arriving view to enter its window updates the top's margin once in
                // this pass; that also sets topInset, which the bottom slide below reads.
                if (!setHeader && this.incomingViews.contains(view)) {
                    this.updateTopMargin(top);
                    setHeader = true;
                }
                // For a window 50 to 85.29, t = 0.3529; at progress 67.65, elapsed is 17.65 and
                // pct is 50, the decelerator gives 75, so a view from the right sits at 0.25 ×
                // slideDistance with alpha 0.75.
                float t = (apTag.end - apTag.start) / (float) 100;
                float elapsed = this.progress - apTag.start;
                if (elapsed < (float) 0) {
                    elapsed = 0;
                }

                float pctComplete = elapsed / t;
                switch (apTag.direction) {
                    case ANIM_FROM_RIGHT: {
                        float eased = this.decelerator.getInterpolation(pctComplete / 100.0F) * 100.0F;
                        view.setTranslationX(this.slideDistance - lerp(0.0F, this.slideDistance, eased));
                        view.setAlpha(lerp(0, 1, eased));
                        break;
                    }
                    case ANIM_FROM_BOTTOM: {
                        float eased = this.decelerator.getInterpolation(pctComplete / 100.0F) * 100.0F;
                        // Bottom slides start lower by the top screen's topInset as well as
                        // slideDistance.
                        float distance = this.slideDistance + top.topInset;
                        view.setTranslationY(distance - lerp(0.0F, distance, eased));
                        view.setAlpha(lerp(0, 1, eased));
                        break;
                    }
                    case ANIM_TO_LEFT: {
                        float eased = this.accelerator.getInterpolation(pctComplete / 100.0F) * 100.0F;
                        view.setTranslationX(-lerp(0.0F, this.slideDistance, eased));
                        view.setAlpha(lerp(1.0F, 0, eased));
                        break;
                    }
                    case ANIM_TO_BOTTOM: {
                        float eased = this.accelerator.getInterpolation(pctComplete / 100.0F) * 100.0F;
                        view.setTranslationY(lerp(0.0F, this.slideDistance, eased));
                        view.setAlpha(lerp(1.0F, 0, eased));
                        break;
                    }
                    default:
                        break;
                }
            } else if (this.outgoingViews.contains(view) && this.progress >= apTag.end) {
                view.setAlpha((float) 0);
            }
        }

        // Once progress passes the first arriving view's start, the top's scroll content hidden by
        // prepareIncomingViews(true) is shown again.
        ArrayList incoming = this.incomingViews;
        if (incoming != null && incoming.size() > 0) {
            float firstStart = ((AnimTag) ((View) this.incomingViews.get(0)).getTag()).start;
            if (this.progress > firstStart && top.getScrollView().getChildAt(0).getVisibility() == View.INVISIBLE) {
                top.getScrollView().getChildAt(0).setVisibility(View.VISIBLE);
            }
        }

        // Past endOffset all leaving views are gone, so every child of the lower screen's content
        // is set transparent; hasDimmed limits this to once per push.
        if (this.progress > this.endOffset && !this.hasDimmed) {
            BaseScreen lower = (BaseScreen) this.screenStack.get(this.screenStack.size() - 2);
            int i = 0;

            while (i < lower.contentLayer.getChildCount()) {
                lower.contentLayer.getChildAt(i).setAlpha((float) 0);
                ++i;
            }

            this.hasDimmed = true;
        }

        // The top screen gets the raw progress for its own effects.
        top.onPopProgress(this.progress);
    }

    /**
     * Cancels a back swipe: progress runs from its current value back to 100 and the top screen
     * stays.
     */
    private void animateToCompletion() {
        // Duration covers only the distance left: progress 75 with 1300 ms gives 13 × 25 = 325 ms;
        // a zero or negative result calls finishTransition at once.
        long dur = (long) (this.animationDuration / 100.0F * (100.0F - this.progress));
        if (dur <= 0L) {
            this.finishTransition();
            return;
        }

        final BaseScreen baseScreen = (BaseScreen) screenStack.get(screenStack.size() - 2);
        final BaseScreen top = (BaseScreen) screenStack.peek();

        ValueAnimator anim = ValueAnimator.ofFloat(this.progress, (float) 100);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(dur);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                progress = (Float) valueAnimator.getAnimatedValue();
                applyPushProgress();
                updateBackgrounds(baseScreen, top);
            }
        });
        anim.start();

        animating = true;

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                finishTransition();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    /**
     * Settles a cancelled back swipe. Removes hardware layers, lets the top screen take touches,
     * restores its background and hides the screen below it again.
     */
    private void finishTransition() {
        animating = false;
        for (View v : (ArrayList<View>) incomingViews) {
            v.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        for (View v : (ArrayList<View>) outgoingViews) {
            v.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        BaseScreen top = (BaseScreen) screenStack.peek();
        top.getScrollView().enableTouch();

        top.onTransitionCompleted();

        // Undoes the transparent background set when the swipe began.
        top.backgroundLayer.setBackgroundColor(top.backgroundColor);
        View backgroundView = top.backgroundView;
        if (backgroundView != null) {
            backgroundView.setVisibility(View.VISIBLE);
        }
        transitioning = false;
        // The screen below was set VISIBLE for the swipe and is set GONE again; at least two
        // screens must be on the stack.
        BaseScreen destScreen = (BaseScreen) screenStack.get(screenStack.size() - 2);
        destScreen.getScreenView().setVisibility(View.GONE);
    }

    /**
     * Clamps t to 0..100 and blends a to b in percent: lerp(10, 30, 25) = 15, and lerp(10, 30,
     * 150) is clamped to 30.
     */
    public static float lerp(float a, float b, float t) {
        if (t > 100.0F) {
            t = 100.0F;
        } else if (t < 0.0F) {
            t = 0.0F;
        }
        return a + (b - a) / 100.0F * t;
    }

    /**
     * A non-empty left-button accessibility label from navBarConfig wins over the localized
     * default.
     */
    private String getBackLabel() {
        if (this.navBarConfig != null && this.navBarConfig.getLeftButtonConfig() != null && !TextUtils.isEmpty(this.navBarConfig.getLeftButtonConfig().getAccessibilityLabel())) {
            return this.navBarConfig.getLeftButtonConfig().getAccessibilityLabel();
        }
        return StringFormats.localize("Back Button. Double tap to go back. Double tap and hold to return to start.");
    }

    /**
     * Tells the top screen its modal has closed; with an empty stack nothing is called.
     */
    private void resumeTopScreen() {
        if (!this.screenStack.isEmpty()) {
            ((BaseScreen) this.screenStack.peek()).onModalClosed();
        }
    }

    /**
     * Restores full alpha and zero X offset on every content and overlay child of the top screen,
     * undoing per-view transition changes and the dimming done by applyPopProgress.
     */
    private void resetChildAlpha() {
        for (int i = 0; i < ((BaseScreen) this.screenStack.peek()).contentLayer.getChildCount(); ++i) {
            View child = ((BaseScreen) this.screenStack.peek()).contentLayer.getChildAt(i);
            child.setAlpha((float) 1);
            child.setTranslationX(0.0F);
        }

        for (int i = 0; i < ((BaseScreen) this.screenStack.peek()).overlayLayer.getChildCount(); ++i) {
            View child = ((BaseScreen) this.screenStack.peek()).overlayLayer.getChildAt(i);
            child.setAlpha((float) 1);
            child.setTranslationX(0.0F);
        }
    }

    /**
     * Re-read on each configuration change through updateLayoutParams; navBarOffset is stored
     * negated.
     */
    private void loadDimensions() {
        this.slideThreshold = this.hostActivity.getResources().getDimensionPixelSize(DimenIds.swipeThreshold);
        this.flingThreshold = this.hostActivity.getResources().getDimension(DimenIds.flingThreshold);
        this.slideDistance = this.hostActivity.getResources().getDimension(DimenIds.slideDistance);
        this.marginSmall = this.hostActivity.getResources().getDimensionPixelSize(DimenIds.buttonPadding);
        this.marginLarge = this.hostActivity.getResources().getDimensionPixelSize(DimenIds.titlePadding);
        this.navBarOffset = -this.hostActivity.getResources().getDimensionPixelSize(DimenIds.button_offset);
    }

    /**
     * Gives each arriving view an AnimTag window, one after another. With recalculating false the
     * windows run from high to low for applyPushProgress; with true they run from low to high,
     * from the bottom when the top screen's progress is 0 and from the right otherwise. Reads
     * startOffset, so prepareOutgoingViews must run first.
     */
    private void prepareIncomingViews(boolean recalculating) {
        if (recalculating) {
            ((BaseScreen) this.screenStack.peek()).getScrollView().getChildAt(0).setVisibility(View.INVISIBLE);
        }

        float increment = (float) 100;
        float offsetIncomingViews = this.startOffset;
        int steps = this.animationSteps;

        // With 3 outgoing and 2 incoming views, steps is 34, so each view starts 5/34 ≈ 0.147
        // after the previous, lasts 12/34 ≈ 0.353, and the first starts at startOffset + 0.294.
        float entryDistanceCoef = 5.0F / steps;
        float animationDurationCoef = 12.0F / steps;
        float incomingViewStart = offsetIncomingViews + 2.0F * entryDistanceCoef;
        float incomingViewEnd = 0.0F;
        for (int i = 0; i < this.incomingViews.size(); ++i) {
            View view = (View) this.incomingViews.get(i);
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            view.setAlpha((float) 0);
            // With recalculating true the views also start at their slide distance, below or to
            // the right, so their first frame shows them offset.
            if (recalculating) {
                if (((BaseScreen) this.screenStack.peek()).getScreen().progress == 0)
                    view.setTranslationY(this.slideDistance);
                else view.setTranslationX(this.slideDistance);
            }

            // Windows are first built on a rising scale; with recalculating false each window is
            // mirrored to 100 - start and 100 - end.
            float start = incomingViewStart * increment;
            incomingViewEnd = start + animationDurationCoef * increment;
            if (recalculating) {
                AnimDirection direction = ((BaseScreen) this.screenStack.peek()).getScreen().progress == 0 ? AnimDirection.ANIM_FROM_BOTTOM : AnimDirection.ANIM_FROM_RIGHT;
                view.setTag(new AnimTag(start, incomingViewEnd, direction));
            } else view.setTag(new AnimTag(increment - start, increment - incomingViewEnd, AnimDirection.ANIM_FROM_LEFT));

            incomingViewStart += entryDistanceCoef;
        }

        float lastIncomingViewEnd;

        // Shift all windows so the last incoming view ends inside the 0..100 range.
        if (recalculating) {
            // In the example, incoming windows 64.71-100 and 79.41-114.71 overflow by 14.71, so
            // they become 50-85.29 and 64.71-100.
            lastIncomingViewEnd = incomingViewEnd - increment;
            if (lastIncomingViewEnd > 0) {
                for (int i = 0; i < this.incomingViews.size(); ++i) {
                    AnimTag outgoingStartTag = (AnimTag) ((View) this.incomingViews.get(i)).getTag();
                    outgoingStartTag.start = outgoingStartTag.start - lastIncomingViewEnd;
                    outgoingStartTag.end = outgoingStartTag.end - lastIncomingViewEnd;
                }
            }
        } else {
            // In the mirrored example the windows 35.29 to 0 and 20.59 to -14.71 go below 0 by
            // 14.71 and become 50 to 14.71 and 35.29 to 0.
            lastIncomingViewEnd = -(increment - incomingViewEnd);
            if (lastIncomingViewEnd > 0) {
                for (int i = 0; i < this.incomingViews.size(); ++i) {
                    AnimTag outgoingStartTag = (AnimTag) ((View) this.incomingViews.get(i)).getTag();
                    outgoingStartTag.start = outgoingStartTag.start + lastIncomingViewEnd;
                    outgoingStartTag.end = outgoingStartTag.end + lastIncomingViewEnd;
                }
            }
        }
    }

    /**
     * Gives each leaving view an AnimTag window and sets endOffset and startOffset for the
     * incoming layout. With recalculating false windows are mirrored to run from high to low; with
     * true they run from low to high, toward the bottom for a progress-0 top screen and to the
     * left otherwise.
     */
    private void prepareOutgoingViews(boolean recalculating) {
        // When the top screen starts a new flow (progress 0) the leaving views are reversed in
        // place, so the last in the list leaves first.
        if (((BaseScreen) this.screenStack.peek()).getScreen().progress == 0) {
            Collections.reverse(this.outgoingViews);
        }

        // With 34 steps, each view starts 2/34 ≈ 0.059 after the previous and lasts 6/34 ≈ 0.176,
        // and the first starts at 4/34. Mirrored, three views get 88.24-70.59, 82.35-64.71 and
        // 76.47-58.82.
        int steps = this.animationSteps;
        float distanceCoef = 2.0F / steps;
        float outgoingViewDurationCoef = 6.0F / steps;
        float incomingViewDurationCoef = distanceCoef * 2.0F;
        float outgoingViewEnd = 0.0F;
        float outgoingViewStart = incomingViewDurationCoef + 0.0F;

        for (int i = 0; i < this.outgoingViews.size(); ++i) {
            View view = (View) this.outgoingViews.get(i);
            if (recalculating) {
                AnimDirection animationDirection = ((BaseScreen) this.screenStack.peek()).getScreen().progress == 0 ? AnimDirection.ANIM_TO_BOTTOM : AnimDirection.ANIM_TO_LEFT;
                float start = outgoingViewStart * 100.0F;
                outgoingViewEnd = start + 100.0F * outgoingViewDurationCoef;
                view.setTag(new AnimTag(start, outgoingViewEnd, animationDirection));
            } else {
                float start = outgoingViewStart * 100.0F;
                outgoingViewEnd = 100.0F - (outgoingViewDurationCoef * 100.0F + start);
                view.setTag(new AnimTag(100.0F - start, outgoingViewEnd, AnimDirection.ANIM_TO_RIGHT));
            }
            outgoingViewStart += distanceCoef;
        }

        // endOffset is the last window's end, 58.82 in the mirrored example, or 41.18 when
        // recalculating.
        this.endOffset = outgoingViewEnd;
        // With three views this is 0.294 + 0.176 - 0.118 ≈ 0.353, where the incoming layout
        // begins.
        this.startOffset = outgoingViewStart + outgoingViewDurationCoef - incomingViewDurationCoef;
    }

    /**
     * The listener on the gesture strip either drags the side menu (home screen outside the
     * standalone build) or runs a back swipe that ends in animateSwipeBack or animateToCompletion.
     */
    private void installGestureListener() {
        this.gestureView = this.rootView.findViewById(ResourceIds.screen_gesture);

        this.gestureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // When a back gesture is not allowed the touch is not consumed, so the side-menu
                // drag is blocked too.
                if (!canStartBackGesture()) return false;
                // On the home screen the gesture drives the side menu instead of the back swipe.
                if (isHomeScreen() && !SdkUtils.isStandaloneSdk()) {
                    // A disabled side menu, a shown modal or a running animation leaves the touch
                    // unconsumed.
                    if (!activity.sideMenu.isDisabled()) {
                        if (modalScreen == null && !animating) {
                            Float delta = TouchSample.computeVelocity(event, swipeTargets, self, SdkCore.defaultFontSize);
                            if (delta != null)
                                swipeDelta = delta;
                            // On ACTION_DOWN a closed menu has its state refreshed before the drag
                            // starts.
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                touchStartX = event.getX();
                                if (activity.sideMenu.isClosed())
                                    activity.updateMenuState();
                                ((BaseScreen) screenStack.peek()).getScrollView().resumeScroll();
                            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                                // dragLocked is set by pushViewController and cleared by
                                // onPushFinished, so a drag cannot begin while a push is under
                                // way.
                                if (activity.sideMenu.dragLocked)
                                    return false;
                                // A drag from inside the edge band is shifted by the band's width:
                                // with a 48-pixel band, start 20 and raw X 120, the menu is
                                // dragged to 120 - 20 - 48 = 52.
                                if (touchStartX < slideThreshold && activity.sideMenu.isClosed())
                                    activity.sideMenu.dragTo(event.getRawX() - touchStartX - slideThreshold);
                                else activity.sideMenu.dragTo(event.getRawX() - touchStartX);
                                ((BaseScreen) screenStack.peek()).getScrollView().resumeScroll();
                            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                // A release during a push only clears the lock and is not
                                // consumed.
                                if (activity.sideMenu.dragLocked) {
                                    activity.sideMenu.dragLocked = false;
                                    return false;
                                }
                                // A fast fling decides directly; otherwise position decides. With
                                // flingThreshold 600 and offset -350, 350 > 300 closes the menu,
                                // and an offset of -250 opens it.
                                if (swipeDelta > 10)
                                    activity.sideMenu.open();
                                else if (swipeDelta < -10)
                                    activity.sideMenu.close();
                                else if (-activity.sideMenu.getOffset() > Math.round(flingThreshold / 2.0F))
                                    activity.sideMenu.close();
                                else activity.sideMenu.open();
                                activity.sideMenu.setDragging(false);
                            } else {
                                // Any action other than down, move, up or cancel is left
                                // unconsumed.
                                if (event.getAction() != MotionEvent.ACTION_CANCEL)
                                    return false;
                                activity.sideMenu.cancelDrag();
                            }
                            return true;
                        }
                    }
                    return false;
                }

                // A back swipe needs a screen below the top, no modal and no running animation.
                if (animating || screenStack.size() <= 1 || modalScreen != null) {
                    return false;
                }
                BaseScreen baseScreen = (BaseScreen) screenStack.get(screenStack.size() - 2);
                BaseScreen top = (BaseScreen) screenStack.peek();

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A touch that only closed the keyboard does not start a swipe.
                    if (SdkUtils.hideKeyboard(hostActivity))
                        return false;

                    transitioning = true;
                    incomingViews = baseScreen.getAnimatedViews();
                    outgoingViews = top.getAnimatedViews();
                    updateAnimationMetrics();
                    // Outgoing windows are set first because prepareIncomingViews starts from the
                    // startOffset they produce; rebuildAnimated then copies the finished tags.
                    prepareOutgoingViews(false);
                    prepareIncomingViews(false);

                    rebuildAnimated(top, baseScreen);

                    baseScreen.getScrollView().disableTouch();
                    top.getScrollView().disableTouch();

                    // The screen below was set GONE by onPushFinished and must be drawn again so
                    // it shows as the top slides away.
                    baseScreen.getScreenView().setVisibility(View.VISIBLE);

                    // The first frame is drawn at the finger's position, so the top does not jump
                    // to 100 first.
                    progress = percentFromX(event.getRawX());
                    updateNavBarState(baseScreen);
                    applyPushProgress();
                    // The top's own background is made transparent so the lower screen's
                    // background, blended by updateBackgrounds, shows through.
                    top.backgroundLayer.setBackgroundColor(Color.TRANSPARENT);

                    updateBackgrounds(baseScreen, top);

                    top.onScreenStopped();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Moves are followed only while the top screen allows swipe-back.
                    if (screenStack.size() > 1 && ((BaseScreen) screenStack.peek()).canSwipeBack()) {
                        transitioning = true;
                        progress = percentFromX(event.getRawX());

                        hostActivity.dismissKeyboard();

                        applyPushProgress();
                        updateBackgrounds(baseScreen, top);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Release below 50 completes the back swipe; at 50 or above the top screen
                    // slides back into place. A cancel is treated like a release.
                    if (progress < 50)
                        animateSwipeBack();
                    else animateToCompletion();
                } else {
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * Returns null when no right-button config exists; the config's own icon may also be null.
     */
    private Integer getRightIcon() {
        if (this.navBarConfig != null && this.navBarConfig.getRightButtonConfig() != null) {
            return this.navBarConfig.getRightButtonConfig().getIcon();
        }
        return null;
    }

    /**
     * A non-empty right-button accessibility label from navBarConfig wins over the localized
     * default.
     */
    private String getCloseLabel() {
        if (this.navBarConfig != null && this.navBarConfig.getRightButtonConfig() != null && !TextUtils.isEmpty(this.navBarConfig.getRightButtonConfig().getAccessibilityLabel())) {
            return this.navBarConfig.getRightButtonConfig().getAccessibilityLabel();
        }
        return StringFormats.localize("Close Button. Double tap to dismiss current screen.");
    }

    /**
     * A right-button icon from navBarConfig wins over the standard close icon.
     */
    private int getCloseIconRes() {
        final Integer icon = getRightIcon();
        return icon != null ? icon.intValue() : DrawableIds.ic_md_close;
    }

    /** The nav bar's colours: the default palette. */
    public PaletteColors getPalette() {
        return DefaultProviderFactory.createDefault(activity, PaletteFactory.getPalette(""));
    }

    public RelativeLayout getNavBarContainer() {
        return this.navBarContainer;
    }

    /**
     * Items are bound with this controller's activity and the given screen.
     */
    public void setOverlayItems(ArrayList items, BaseScreen screen) {
        this.navBarOverlay.bindItems(this.activity, items, screen);
    }

    public View getRootView() {
        return this.rootView;
    }

    /**
     * Sets the top margin of the screen's refresh layout under the nav bar and refreshes the bar's
     * colours for that screen. In debug mode only the colours are updated.
     */
    public void updateTopMargin(BaseScreen screen) {
        int margin = this.hostActivity.getResources().getDimensionPixelSize(DimenIds.mainNavBarHeight);
        ViewGroup.MarginLayoutParams params = screen.refreshLayout.getMarginLayoutParams();

        this.updateNavBarState(screen);

        if (SdkInstance.isDebugMode()) {
            return;
        }

        // Screens that show the bar get the full bar height as margin and no inset.
        if (!(screen instanceof TopCardScreen) && !screen.screen.params.contains("TDScreenOptionNoBar")) {
            screen.topInset = (float) 0;
            params.topMargin = margin;
        } else {
            // TopCard screens and screens with TDScreenOptionNoBar get a margin that shrinks as
            // progress rises: with a 168-pixel bar at progress 75, topInset and the margin become
            // 42.
            params.topMargin = Math.round(screen.topInset = ((float) 100 - this.progress) / (float) 100 * margin);
        }
        screen.refreshLayout.setMarginLayoutParams(params);
    }

    /**
     * Returns the largest container height seen; a smaller current height, as while a keyboard is
     * open, leaves the stored value.
     */
    public int getMaxHeight() {
        int height = this.screenContainer.getHeight();
        if (height > maxHeight)
            maxHeight = this.screenContainer.getHeight();
        return maxHeight;
    }

    /**
     * An empty background colour string means white.
     */
    public void applyBackground(Screen screen) {
        if (!screen.backgroundColor.isEmpty()) {
            setBackground(ColorUtils2.parseColor(hostActivity, screen.backgroundColor), screen.backgroundImage);
        } else setBackground(Color.WHITE, screen.backgroundImage);
    }

    /**
     * Colours the bar and shows or hides the logo. TopCard, TDScreenOptionNoBar and a non-zero
     * navBarMode give a transparent bar; otherwise the bar colour comes from getBarBackground and
     * is blended with the screen below during a transition.
     */
    public void updateNavBarState(BaseScreen top) {
        boolean divOn = top.screen.params.contains("TDScreenOptionNavBarDivider");
        if (top instanceof TopCardScreen || top.screen.params.contains("TDScreenOptionNoBar")) {
            this.logoImage.setVisibility(View.INVISIBLE);
            this.setNavBarColor(Color.TRANSPARENT, null, divOn);
        } else if (top.navBarMode != 0) {
            this.setNavBarColor(Color.TRANSPARENT, null, divOn);
            this.logoImage.setVisibility(View.INVISIBLE);
        } else {
            int color = getBarBackground(top);
            // Blending happens only while incoming views with tags exist and there is a screen
            // below.
            if (this.screenStack.size() > 1 && this.incomingViews != null && this.incomingViews.size() > 0) {
                int topColor = getBarBackground(top);

                // Blends from just before the first arriving view's start: with a start of 50 the
                // base is 48.5, so progress 74.25 gives 25.75 × 100 / 51.5 = 50, an even mix.
                float start = ((AnimTag) ((View) this.incomingViews.get(0)).getTag()).start - 1.5f;
                float navTransProgress = (this.progress - start) * ((float) 100 / ((float) 100 - start));
                int otherColor = getBarBackground((BaseScreen) this.screenStack.get(this.screenStack.size() - 2));

                color = ColorUtils.blendARGB(otherColor, topColor, navTransProgress / (float) 100);
            }

            this.setNavBarColor(color, null, divOn);
            logoImage.setVisibility(View.VISIBLE);
        }
    }

    public int getStackSize() {
        return this.screenStack.size();
    }

    public BaseScreen getRootScreen() {
        return this.screenStack.isEmpty() ? null : (BaseScreen) this.screenStack.get(0);
    }

    public BaseScreen getTopScreen() {
        return this.screenStack.isEmpty() ? null : (BaseScreen) this.screenStack.peek();
    }

    public void hideModal() {
        hideModalAnimated(true);
    }

    /**
     * Computes the screen's nav bar layout (offsets for the four buttons, margins, spacer weight,
     * title width and logo alpha) from its progress and options. The values are stored on the
     * screen, applied at once only when the stack holds fewer than two screens, and blended later
     * by updateNavBarPositions otherwise.
     */
    public void configureNavBar(BaseScreen screen) {
        boolean hasRightButton;
        loadNavBarConfig(screen.screen);
        refreshChrome();
        // The progress row is hidden when the screen has TDScreenOptionHideProgressBar.
        setTitleBarHidden(screen.screen.params.contains("TDScreenOptionHideProgressBar"));
        // The bar colour name is parsed once here; setButtonColor and the blends then use the int.
        screen.barColor = ColorUtils2.parseColor(this.hostActivity, screen.screen.barColor);

        // A screen without a visible menu has its menu button moved off to the left.
        if (!screen.isMenuVisible()) {
            screen.menuOffset = (float) this.navBarOffset;
        }

        // The bar is hidden from screen readers unless the flow-progress branch below makes it
        // readable.
        this.navBar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        hasRightButton = this.navBarConfig != null && this.navBarConfig.getRightButtonConfig() != null;

        // Progress -1, or a home screen in the standalone build, takes the last branch: back and
        // menu off, and one of the two close buttons in place.
        if (screen.screen.progress != -1 && (!SdkUtils.isStandaloneSdk() || !screen.screen.params.contains("TDScreenOptionIsHome"))) {
            // Positive progress without TDScreenOptionHideNavBarContent shows back and a progress
            // row; progress 0 or that option takes the inner else, and any other negative value
            // changes no offsets here.
            if (screen.screen.progress != 0 && !screen.screen.params.contains("TDScreenOptionHideNavBarContent")) {
                int progress = screen.screen.progress;
                if (progress > 0) {
                    this.navBar.setContentDescription(SdkCore.config.localize("Flow Progress: %s percent", progress));
                    this.navBar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    screen.backOffset = 0;
                    screen.secondaryOffset = -navBarOffset;
                    screen.leftMargin = marginLarge;

                    // The spacer takes what the progress row does not fill: progress 30 gives a
                    // weight of 0.7.
                    screen.weight = 1 - (float) screen.getScreen().progress / 100;

                    screen.widthFraction = 1;

                    // With a right button configured, the close button stays in place and gets the
                    // larger margin; otherwise it moves off to the right and the small margin is
                    // used.
                    if (hasRightButton) {
                        screen.closeOffset = 0f;
                        screen.rightMargin = marginLarge;
                    } else {
                        screen.closeOffset = -navBarOffset;
                        screen.rightMargin = marginSmall;
                    }
                }
            } else {
                // Back is moved off, secondary close is moved off to the right, and the spacer
                // takes no space; the title is shown or given zero width according to
                // isTitleHidden.
                screen.backOffset = navBarOffset;
                screen.secondaryOffset = -navBarOffset;
                screen.weight = 0;

                if (screen.isMenuVisible()) {
                    screen.menuOffset = 0;
                    if (screen.isTitleHidden()) {
                        screen.leftMargin = marginLarge;
                        screen.rightMargin = marginSmall;
                        screen.weight = 0f;
                        screen.widthFraction = 0f;
                    } else {
                        screen.leftMargin = marginLarge;
                        screen.rightMargin = marginSmall;
                        screen.weight = 0f;
                        screen.widthFraction = 1;
                    }
                } else {
                    if (screen.isTitleHidden()) {
                        screen.leftMargin = screen.rightMargin = marginSmall;
                        screen.widthFraction = 0f;
                    } else {
                        screen.leftMargin = screen.rightMargin = marginSmall;
                        screen.widthFraction = 1;
                    }
                }

                // A configured right button puts close in place and widens the right margin,
                // replacing the margin set above.
                if (hasRightButton) {
                    screen.closeOffset = 0;
                    screen.rightMargin = marginLarge;
                } else {
                    screen.closeOffset = -navBarOffset;
                }
            }
        } else {
            screen.backOffset = navBarOffset;
            screen.menuOffset = navBarOffset;
            // TDScreenOptionNavBarType2 uses the secondary close button with no title width and a
            // full spacer; otherwise the normal close button and a full-width title are used.
            if (screen.screen.params.contains("TDScreenOptionNavBarType2")) {
                screen.closeOffset = -navBarOffset;
                screen.secondaryOffset = 0;
                screen.widthFraction = 0;
                screen.weight = 1;
            } else {
                screen.closeOffset = 0;
                screen.secondaryOffset = -navBarOffset;
                screen.widthFraction = 1;
                screen.weight = 0;
            }
            screen.leftMargin = marginSmall;
            screen.rightMargin = marginLarge;
        }

        // The logo alpha is 1 or 0, and applyTitleLogoFade turns it into a cross-fade between
        // title and logo.
        if (screen.screen.params.contains("TDScreenOptionNavBarLogo")) {
            screen.logoAlpha = 1;
        } else {
            screen.logoAlpha = 0;
        }

        // With two or more screens the positions are left to the transition code, which blends
        // them by progress.
        if (screenStack.size() < 2)
            updateNavBarPositions();
        updateFocusability(screen);
    }

    public void hideModalAnimated(boolean animate) {
        hideModalScreen(animate, null);
    }

    public void setBackground(int navColor, String backgroundImageUrl) {
        setNavBarColor(navColor, backgroundImageUrl, false);
    }

    /**
     * Dismisses the modal screen, optionally sliding it out, and runs onFinish afterwards.
     */
    public void hideModalScreen(boolean animate, final Runnable onFinish) {
        // Does nothing when no modal is shown, so repeated calls are harmless.
        if (modalScreen == null)
            return;

        Logger2.logInfo(this, " " + hashId + " hideModalScreen | " + screenStack.size());

        final BaseScreen removeScreen = modalScreen;
        Screen removedData = removeScreen.screen;
        final String flowName = removedData != null ? removedData.name : null;
        removeScreen.onScreenStopped();
        // Params are built before modalScreen is cleared, since they are made from that screen.
        final HashMap screenParams = ModalPresenter.createParams(PresentationSource.FROM_CONTROLLER, modalScreen);

        // Cleared at once, before any animation, so hasModal is false from here and a new modal
        // can be requested during the slide-out.
        modalScreen = null;

        if (activity != null) {
            activity.pendingNavigation = false;
        }

        // Undoes the focus and accessibility block set when the modal was shown.
        getNavBarContainer().setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        getNavBarContainer().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        if (SdkCore.enabled && !activity.isNavBarHidden()) {
            getNavBarContainer().setVisibility(View.VISIBLE);
        }

        if (animate) {
            modalContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            // Slides the container down by its own height over 250 ms while the dim layer fades
            // from 1 to 0.
            ValueAnimator animator = ValueAnimator.ofFloat((float) 0, (float) modalContainer.getHeight());
            animator.setDuration(250);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    modalContainer.setTranslationY((Float) animation.getAnimatedValue());
                    modalOverlay.setAlpha((float) 1 - animation.getAnimatedFraction());
                }
            });
            animator.start();

            // Tracking is turned off for the slide and back on in the end listener.
            SdkCore.trackingEnabled = false;

            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Release the view hierarchy
                    modalContainer.removeAllViews();
                    // The dim layer is set GONE so it stops taking touches.
                    modalOverlay.setVisibility(View.GONE);
                    modalContainer.setLayerType(View.LAYER_TYPE_NONE, null);

                    // Without a video visit the top screen's fields take focus again and it is
                    // told the modal closed; with a video screen present only that screen is told,
                    // with the closed modal's name.
                    if (!SdkCore.videoVisitActive && activity.videoScreen == null) {
                        setFocusableFor(((BaseScreen) screenStack.peek()).valdaLor, true);
                        ((BaseScreen) screenStack.peek()).onScreenShown(ScreenArgs.MODAL_DISMISSED, screenParams);
                    } else if (activity.videoScreen != null) {
                        activity.videoScreen.onModalDismissed(flowName);
                    }

                    notifySdkClosed();
                    SdkCore.trackingEnabled = true;

                    if (onFinish != null)
                        onFinish.run();

                    // resumeTopScreen runs after onFinish, so the callback sees the state before
                    // the top screen's onModalClosed.
                    resumeTopScreen();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        } else {
            // Without animation the container is moved out at once, and the top screen is notified
            // even when a video screen exists; the tracking flag and notifySdkClosed are not
            // touched on this path.
            modalContainer.setTranslationY((float) modalContainer.getHeight());

            // Release the view hierarchy
            modalContainer.removeAllViews();
            modalOverlay.setVisibility(View.GONE);

            ((BaseScreen) screenStack.peek()).onScreenShown(ScreenArgs.MODAL_DISMISSED, screenParams);
            if (onFinish != null)
                onFinish.run();
            resumeTopScreen();
        }

        // The modal container's click listener is removed when the voice assistant is on.
        if (SdkCore.isVoiceAssistantEnabled()) {
            setModalClickable(false);
        }
    }

    /**
     * The bar colour is painted only when imageUrl names no drawable resource, so a matching
     * resource name leaves the bar's background as it is.
     */
    public void setNavBarColor(int intColor, String imageUrl, boolean filter) {
        if (SdkUtils.getDrawableResId(this.hostActivity, imageUrl) == 0) {
            this.navBar.setBackgroundColor(intColor);
        }
        // Without filter the logo is tinted with the bar colour at full alpha; with filter its
        // tint is cleared and it is drawn at 0.1 alpha.
        if (!filter) {
            this.logoImage.setColorFilter(intColor);
            this.logoImage.setAlpha(1f);
        } else {
            this.logoImage.clearColorFilter();
            this.logoImage.setAlpha(0.1f);
        }
    }

    public void hideModalThen(Runnable finish) {
        hideModalScreen(true, finish);
    }

    /**
     * The same colour goes to all four buttons and to the title row's background.
     */
    public void setButtonColor(int color) {
        this.closeButton.setButtonColor(color);
        this.secondaryCloseButton.setButtonColor(color);
        this.menuButton.setButtonColor(color);
        this.backButton.setButtonColor(color);
        this.titleLayout.setBackgroundColor(color);
    }

    public void setTitleBarHidden(boolean hidden) {
        this.titleLayout.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    public void setTitleVisibility(int visibility) {
        this.titleLayout.setVisibility(visibility);
    }

    /**
     * Shared by the title fades and the web view modal slide-ins.
     */
    private static final int FADE_DURATION_MS = 250;

    /**
     * Fades the title view from 1 to 0 and then sets it GONE; a fade already running is cancelled
     * first.
     */
    public void fadeOutTitle(boolean animate) {
        if (animate) {
            if (this.fadeAnimator != null && this.fadeAnimator.isRunning()) {
                this.fadeAnimator.cancel();
            }
            this.fadeAnimator = ValueAnimator.ofFloat(1.0F, 0.0F);
            this.fadeAnimator.setDuration(FADE_DURATION_MS);
            this.fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    titleView.setAlpha((Float) animation.getAnimatedValue());
                }
            });
            this.fadeAnimator.start();
            // The end listener also fires on cancel, so a fade-out that showTitle cancels still
            // reaches it.
            this.fadeAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    titleView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        } else {
            this.titleView.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the screen's background colour, makes its background image visible and resets its
     * colour filter to 0, undoing the changes updateBackgrounds makes during a transition.
     */
    public void applyScreenBackground(BaseScreen screen) {
        screen.backgroundLayer.setBackgroundColor(screen.backgroundColor);
        View backgroundView = screen.backgroundView;
        if (backgroundView != null) {
            backgroundView.setVisibility(View.VISIBLE);
        }
        ScreenBackgroundImageView backgroundImage = screen.backgroundView;
        if (backgroundImage != null) {
            backgroundImage.setColorFilter(0);
        }
    }

    /**
     * Adds a screen to the stack without animation or callbacks; showModalScreen uses it to give
     * the child controller its first screen.
     */
    public void addScreenView(BaseScreen screen) {
        int layout = getLayoutFor(screen);

        // Inflated with no parent, so the container's default layout params are used when it is
        // added.
        View screenView = this.hostActivity.getLayoutInflater().inflate(layout, null);
        this.screenContainer.addView(screenView);

        screen.attachView(this, screenView);
        if (SdkCore.enabled) {
            if (layout != LayoutIds.screen_view_footer && screenView != null) {
                screenView.setContentDescription(this.hostActivity.getResources().getString(StringIds.screen_accessibility));
            }
        }
        // The screen is pushed only after attachView, so code reached from attachView that peeks
        // the stack still sees the previous top.
        this.screenStack.add(screen);
    }

    /**
     * The colour name is parsed against the host's resources each time.
     */
    public void setTitleText(String title, String color) {
        this.titleView.setText(title);
        this.titleView.setTextColor(ColorUtils2.parseColor(this.hostActivity, color));
    }

    // true while a screen transition or the side menu animation is in progress
    public boolean isTransitioning() {
        return this.transitioning || this.animating || this.activity.sideMenu.isAnimating();
    }

    /**
     * Requires a non-empty stack; peek throws otherwise.
     */
    public boolean isHomeScreen() {
        return ((BaseScreen) this.screenStack.peek()).screen.params.contains("TDScreenOptionIsHome");
    }

    /**
     * Compares with the activity's rootController; a modal's child controller returns false.
     */
    public boolean isRootController() {
        return this == this.activity.rootController;
    }

    /**
     * Shows modal above this stack using a new child controller placed in modalContainer. Returns
     * without acting for a null modal or while another modal is shown; video screens and closed
     * chats take separate paths.
     */
    public void showModalScreen(BaseScreen modal, UrlResponse response) {
        if (modal == null || modalScreen != null) {
            return;
        }
        Logger2.logInfo(this, " " + this.hashId + " showModalScreen: " + modal.screen.name + " | " + modal.screen.osController + " | " + screenStack.size());

        UrlResponse modalResponse = modal.response;
        DialogCallbacks dialogCallbacks;
        // Dialog callbacks are read from the modal's own response cache, if it has a response.
        if (modalResponse != null) {
            dialogCallbacks = (DialogCallbacks) modalResponse.screenCache.get();
        } else {
            dialogCallbacks = null;
        }

        navBarOverlay.collapse();
        if (modal instanceof VideoVisitScreen2) {
            launchVideoRoom(modal, dialogCallbacks);
            return;
        }
        // A chat screen whose chat is no longer open gets its dialog cancelled and a short message
        // instead of a modal.
        if (modal instanceof QuickbloxChatScreen && !QuickbloxChatScreen.Companion.isOpen(modal.screen)) {
            if (dialogCallbacks != null) {
                dialogCallbacks.onCancel();
            }
            activity.showMessage(SdkCore.config.localize("This chat is closed"));
            return;
        }

        // The child's constructor adds its root view to modalContainer; hideModalScreen's
        // removeAllViews removes it again.
        ScreenStackController modalController = new ScreenStackController(hostActivity, modalContainer);
        modalController.parentController = this;
        modalController.addScreenView(modal);

        // When a response is given, its hidden fields become the modal's extra params and it
        // replaces the modal's response.
        if (response != null) {
            modal.extraParams = response.hiddenFields;
            modal.response = response;
        }

        // The child controller sets up nav bar, backgrounds and margins before the modal is
        // registered here, in that order.
        modal.onScreenSet(modal.screen);
        modalController.configureNavBar(modal);
        modalController.applyBackground(modal.screen);
        modalController.applyScreenBackground(modal);
        modalController.updateTopMargin(modal);

        // Lock the screen behind the modal and show an overlay
        modalScreen = modal;
        // The dim layer goes up at once; ModalLayoutListener runs the slide-in.
        modalOverlay.setVisibility(View.VISIBLE);
        modalContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        MainActivity mainActivity = activity;
        // pendingNavigation is cleared unless the activity asked to keep it.
        if (mainActivity != null && !mainActivity.keepPendingNavigation) {
            mainActivity.pendingNavigation = false;
        }
        // Keyboard focus and screen readers are kept out of this controller's nav bar until the
        // modal is hidden.
        getNavBarContainer().setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        getNavBarContainer().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        ModalLayoutListener showListener = new ModalLayoutListener(this, modal, dialogCallbacks);
        // The slide-in starts from ModalLayoutListener once the container has been laid out and its
        // height is known.
        modalContainer.addOnLayoutChangeListener(showListener);
    }

    /**
     * Asks whether to start over; Okay pops straight to the root screen with animation. Returns
     * false, offering nothing, when the call only dismissed the keyboard.
     */
    public boolean confirmStartOver() {
        if (SdkUtils.hideKeyboard(this.activity)) {
            return false;
        }
        ArrayList buttons = new ArrayList<>();
        ClickActionListener l = new ClickActionListener() {
            @Override
            public void onClick(Field field) {
                activity.setStartingOver(true);
                popScreen(true, true, null);
            }
        };
        Field f = new Field();
        f.title = SdkCore.config.localize("Okay");
        // The Okay colour follows the top screen's bar colour, with empty or white replaced by
        // lightBlue.
        f.color = ((BaseScreen) screenStack.peek()).screen.barColor;
        if (f.color.isEmpty() || f.color.equals("white"))
            f.color = "lightBlue";
        f.clickActionListener = l;
        buttons.add(f);
        // The cancel button uses the platform's standard cancel string.
        this.activity.showDialog(SdkCore.config.localize("Start over?"), null, SdkCore.config.localize("You will be sent all the way back to the start and all your changes will be discarded"), hostActivity.getString(android.R.string.cancel), buttons, false, null);
        return true;
    }

    /**
     * Makes the title fully visible at once; with animate, it then replays a fade from 0 to 1.
     */
    public void showTitle(boolean animate) {
        this.titleView.setVisibility(View.VISIBLE);
        this.titleView.setAlpha(1);
        if (!animate) {
            return;
        }

        // Cancelling a running fade-out also runs its end listener, which sets the title GONE, so
        // visibility is set again afterward.
        if (this.fadeAnimator != null && this.fadeAnimator.isRunning()) {
            this.fadeAnimator.cancel();
            this.titleView.setVisibility(View.VISIBLE);
        }

        this.fadeAnimator = ValueAnimator.ofFloat(0, 1);
        this.fadeAnimator.setDuration(FADE_DURATION_MS);
        this.fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                titleView.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        this.fadeAnimator.start();
    }

    /**
     * Loads url in a web view inflated into modalContainer and slides it up as a modal; a null or
     * empty url does nothing. The callback sees every page start, finish and navigation.
     */
    public void showWebViewModal(final String url, final WebViewCallback webViewCallback) {
        if (url == null || url.isEmpty())
            return;
        Logger2.logInfo(this, " " + this.hashId + " showWebViewModal | " + screenStack.size());

        activity.pendingNavigation = false;
        this.hostActivity.prepareWebViewModal();

        // Inflating with a non-null root attaches the layout and returns that root, so root is
        // modalContainer itself and the lookups search the whole container.
        final View root = this.hostActivity.getLayoutInflater().inflate(LayoutIds.tdm2_webview_modal, this.modalContainer);
        webViewCallback.bindView(root);
        WebView web = (WebView) root.findViewById(ResourceIds.webview);
        final TextView title = (TextView) root.findViewById(ResourceIds.modal_title);
        final ProgressSpinner spinner = (ProgressSpinner) root.findViewById(ResourceIds.web_view_spinner);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                webViewCallback.onPageStarted(root, view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                spinner.setVisibility(View.GONE);
                // The page's title is used only when the layout left the title empty.
                if (title.getText().toString().isEmpty()) {
                    title.setText(view.getTitle());
                }
                webViewCallback.onPageFinished(root, view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger2.logInfo(this, " webView loading url: " + url);
                // The callback's answer is returned to the WebView; true stops it from loading the
                // URL itself.
                return webViewCallback.shouldOverrideUrl(view, url);
            }
        });

        web.getSettings().setJavaScriptEnabled(true);

        web.loadUrl(url);

        // When a modal is already shown, the page is still inflated and loaded but no new slide-in
        // is set up.
        if (modalScreen != null)
            return;
        // A bare BaseScreen marks the modal as open, so hasModal turns true and showModalScreen
        // refuses another modal.
        modalScreen = new BaseScreen();
        modalOverlay.setVisibility(View.VISIBLE);
        modalContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        getNavBarContainer().setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        getNavBarContainer().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        modalContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                // Runs at the first layout, when the container's height is known, sliding from
                // that height to 0 over 250 ms while the dim layer fades in.
                ValueAnimator anim = ValueAnimator.ofFloat((float) modalContainer.getHeight(), (float) 0);
                anim.setDuration(FADE_DURATION_MS);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        modalContainer.setTranslationY((Float) animation.getAnimatedValue());
                        modalOverlay.setAlpha(animation.getAnimatedFraction());
                    }
                });
                SdkCore.trackingEnabled = false;
                anim.start();
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        modalContainer.setLayerType(View.LAYER_TYPE_NONE, null);
                        SdkCore.trackingEnabled = true;
                        // When the voice assistant is on and SdkCore.enabled is not set, the
                        // screen reader is moved to the modal title.
                        if (SdkCore.isVoiceAssistantEnabled() && !SdkCore.enabled) {
                            AccessibilityViewsKt.sendFocusEvent(title);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                // The listener removes itself so later layouts of the container do not replay the
                // slide-in.
                modalContainer.removeOnLayoutChangeListener(this);
            }
        });
    }

    /**
     * Like showWebViewModal, but the given screen becomes modalScreen, the callback is not told of
     * page starts or finishes, and an AgreementScreen is marked as scrolled to its end once the
     * page has loaded.
     */
    public void showWebViewScreen(final String url, final BaseScreen screen, final WebViewCallback webViewCallback) {
        if (url == null || url.isEmpty())
            return;
        Logger2.logInfo(this, " " + this.hashId + " showWebViewModal | " + screenStack.size());

        activity.pendingNavigation = false;
        this.hostActivity.prepareWebViewModal();

        final View root = this.hostActivity.getLayoutInflater().inflate(LayoutIds.tdm2_webview_modal, this.modalContainer);
        webViewCallback.bindView(root);
        WebView web = (WebView) root.findViewById(ResourceIds.webview);
        final TextView title = (TextView) root.findViewById(ResourceIds.modal_title);
        final ProgressSpinner spinner = (ProgressSpinner) root.findViewById(ResourceIds.web_view_spinner);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                spinner.setVisibility(View.GONE);
                if (title.getText().toString().isEmpty()) {
                    title.setText(view.getTitle());
                }
                // Treats a fully loaded page as read for an AgreementScreen.
                if (screen instanceof AgreementScreen) {
                    ((AgreementScreen) screen).setScrolledToEnd(true);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger2.logInfo(this, " webView loading url: " + url);
                return webViewCallback.shouldOverrideUrl(view, url);
            }
        });

        web.getSettings().setJavaScriptEnabled(true);

        web.loadUrl(url);

        // With a modal already shown, the page is loaded without a new slide-in and modalScreen is
        // kept.
        if (modalScreen != null)
            return;
        modalScreen = screen;
        modalOverlay.setVisibility(View.VISIBLE);
        modalContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        getNavBarContainer().setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        getNavBarContainer().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        modalContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                ValueAnimator anim = ValueAnimator.ofFloat((float) modalContainer.getHeight(), (float) 0);
                anim.setDuration(FADE_DURATION_MS);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        modalContainer.setTranslationY((Float) animation.getAnimatedValue());
                        modalOverlay.setAlpha(animation.getAnimatedFraction());
                    }
                });
                SdkCore.trackingEnabled = false;
                anim.start();
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        modalContainer.setLayerType(View.LAYER_TYPE_NONE, null);
                        SdkCore.trackingEnabled = true;
                        if (SdkCore.isVoiceAssistantEnabled() && !SdkCore.enabled) {
                            AccessibilityViewsKt.sendFocusEvent(title);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                modalContainer.removeOnLayoutChangeListener(this);
            }
        });
    }

    /**
     * Weights are 2 per outgoing view plus 6, and 5 per incoming view plus 12: 3 outgoing and 2
     * incoming views give 6 + 6 + 10 + 12 = 34 steps. Both view lists must be set first.
     */
    public void updateAnimationMetrics() {
        this.animationSteps = this.outgoingViews.size() * 2 + 6 + this.incomingViews.size() * 5 + 12;
        this.animationDuration = 1300L;
    }

    public boolean hasModal() {
        return this.modalScreen != null;
    }

    /**
     * Video screens are skipped in both.
     */
    public void pauseTopScreen() {
        // A modal with screen data takes the pause; otherwise the top screen does.
        BaseScreen modal = this.modalScreen;
        if (modal != null && modal.screen != null && !(modal instanceof VideoVisitScreen2)) {
            modal.onPause();
        } else if (this.getTopScreen() != null && !(this.getTopScreen() instanceof VideoVisitScreen2)) {
            this.getTopScreen().onPause();
        }
    }

    /**
     * Mirrors pauseTopScreen with onResume, so the same screen that paused is resumed when nothing
     * changed in between.
     */
    public void unpauseTopScreen() {
        BaseScreen modal = this.modalScreen;
        if (modal != null && modal.screen != null && !(modal instanceof VideoVisitScreen2)) {
            modal.onResume();
        } else if (this.getTopScreen() != null && !(this.getTopScreen() instanceof VideoVisitScreen2)) {
            this.getTopScreen().onResume();
        }
    }

    /**
     * Routes back to the deepest modal. Requires a shown modal, since modalScreen is read without
     * a check.
     */
    public void handleBack() {
        // A modal without its own controller is simply hidden.
        if (this.modalScreen.screenStackController == null) {
            this.hideModal();
            return;
        }

        if (this.modalScreen.screenStackController.modalScreen != null) {
            this.modalScreen.screenStackController.handleBack();
            return;
        }

        // A child stack with more than one screen pops one screen; otherwise the modal screen
        // decides and may call hideModal.
        if (this.modalScreen.screenStackController.getStackSize() > 1) {
            this.modalScreen.screenStackController.popScreen(true, false, null);
            return;
        }

        this.modalScreen.handleBack(this::hideModal);
    }

    /**
     * Resizes the bar, lets every stacked screen react, then passes the change to the modal's
     * child controller, or restyles the header of a modal without one.
     */
    public void onConfigurationChanged() {
        updateLayoutParams();
        Iterator iterator = screenStack.iterator();
        while (iterator.hasNext()) {
            ((BaseScreen) iterator.next()).onConfigurationChanged();
        }
        BaseScreen modal = modalScreen;
        if (modal != null) {
            ScreenStackController child = modal.screenStackController;
            if (child != null) {
                child.onConfigurationChanged();
            } else {
                applyModalHeaderStyle();
            }
        }
    }

    /**
     * Returns the strip to the gestureWidth dimension after expandGestureView.
     */
    public void resetGestureWidth() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) gestureView.getLayoutParams();
        params.width = hostActivity.getResources().getDimensionPixelSize(DimenIds.gestureWidth);
        gestureView.setLayoutParams(params);
    }

    public void refreshTopScreen() {
        ((BaseScreen) screenStack.peek()).refresh();
    }

    /**
     * With a modal shown only its child controller's fields are changed; a modal without a
     * controller changes none, and an empty stack changes none.
     */
    public void setFieldsActive(boolean active) {
        BaseScreen modal = modalScreen;
        if (modal != null) {
            ScreenStackController child = modal.screenStackController;
            if (child != null) {
                child.setFieldsActive(active);
            }
            return;
        }
        if (screenStack.size() == 0) {
            return;
        }
        for (Field field : ((BaseScreen) screenStack.peek()).screen.fields) {
            View view = field.view;
            if (view != null && view instanceof FormFieldView) {
                ((FormFieldView) view).setActive(active);
            }
        }
    }

    /**
     * Pops to the screen below, to the root (toRoot) or to the screen named target, with or
     * without animation. It runs the move as a progress run from 100 to 0 through
     * applyPushProgress and ignores calls while another move runs.
     */
    public void popScreen(boolean animate, boolean toRoot, String target) {
        if (animating || transitioning) {
            return;
        }
        // With one screen, an EntryScreen hands back to the host; otherwise nothing happens.
        if (screenStack.size() < 2) {
            if (screenStack.size() == 1 && screenStack.get(0) instanceof EntryScreen) {
                hostActivity.onBackPressed();
            }
            return;
        }
        SdkUtils.hideKeyboard(hostActivity);
        Logger2.logInfo(this, " " + hashId + " popScreen, tooRoot: " + toRoot + " ,target: " + target + " | " + screenStack.size());
        // animating is set before the stack is changed and cleared only in the end listener or
        // when no destination is found.
        animating = true;
        SdkCore.trackingEnabled = false;
        MainActivity mainActivity = activity;
        if (mainActivity != null) {
            mainActivity.pendingNavigation = false;
        }
        BaseScreen destination;
        // Screens above the first one named target are dropped unless they share the top's name.
        // Stack [R, X, Y, T] with target "X" becomes [R, X, T], with X as destination; an unknown
        // target changes nothing and returns.
        if (target != null) {
            Iterator iterator = screenStack.iterator();
            destination = null;
            boolean found = false;
            while (iterator.hasNext()) {
                BaseScreen stackScreen = (BaseScreen) iterator.next();
                if (found) {
                    // screens above the target are dropped, except ones sharing the top screen's name
                    if (!((BaseScreen) screenStack.peek()).screen.name.equals(stackScreen.screen.name)) {
                        iterator.remove();
                        screenContainer.removeView(stackScreen.getScreenView());
                    }
                    continue;
                }
                if (stackScreen.screen.name.equals(target)) {
                    found = true;
                    destination = stackScreen;
                }
            }
        } else if (toRoot) {
            // Removes the screens between root and top, saving their fields: [R, A, B, C, T] loses
            // A, B and C and becomes [R, T].
            destination = (BaseScreen) screenStack.get(0);
            while (1 < screenStack.size() - 1) {
                screenContainer.removeView(((BaseScreen) screenStack.get(1)).getScreenView());
                saveScreenFields((BaseScreen) screenStack.get(1));
                screenStack.removeElementAt(1);
            }
        } else {
            destination = (BaseScreen) screenStack.get(screenStack.size() - 2);
        }
        if (destination == null) {
            animating = false;
            SdkCore.trackingEnabled = true;
            return;
        }
        // The bar is set to the destination's values at once, while the move blends button
        // positions toward them.
        configureNavBar(destination);
        updateNavBarState(destination);
        // The destination was set GONE by onPushFinished and must be drawn for the move.
        destination.getScreenView().setVisibility(View.VISIBLE);
        setFocusableFor(destination.valdaLor, true);
        final BaseScreen top = (BaseScreen) screenStack.peek();
        incomingViews = destination.getAnimatedViews();
        outgoingViews = top.getAnimatedViews();
        // Both view lists are set before onScreenHidden, and outgoing windows are prepared before
        // incoming ones because of startOffset.
        top.onScreenHidden();
        updateAnimationMetrics();
        prepareOutgoingViews(false);
        prepareIncomingViews(false);
        rebuildAnimated(top, destination);
        destination.getScrollView().disableTouch();
        top.getScrollView().disableTouch();
        // The top's background is made transparent so the destination's blended background shows
        // through.
        top.backgroundLayer.setBackgroundColor(Color.TRANSPARENT);
        ValueAnimator anim = ValueAnimator.ofFloat(100.0F, 0.0F);
        anim.setInterpolator(new LinearInterpolator());
        // With animate false the duration is 0, so the views jump to their end state and the end
        // listener still runs.
        anim.setDuration(animate ? animationDuration : 0L);
        final BaseScreen lower = destination;
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                progress = (Float) valueAnimator.getAnimatedValue();
                applyPushProgress();
                updateBackgrounds(lower, top);
            }
        });
        anim.start();
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // animating is cleared here, but transitioning is never set on this path.
                animating = false;
                SdkCore.trackingEnabled = true;
                for (View v : (ArrayList<View>) incomingViews) {
                    v.setLayerType(View.LAYER_TYPE_NONE, null);
                }
                for (View v : (ArrayList<View>) outgoingViews) {
                    v.setLayerType(View.LAYER_TYPE_NONE, null);
                }
                // The top screen's own view is removed, which may not be the last child when
                // a dropped screen's view is still in the container.
                screenContainer.removeView(top.getScreenView());
                saveScreenFields(top);
                screenStack.pop();
                resetChildAlpha();
                // The revealed screen takes touches again and gets pull-to-refresh back if it asks
                // for it.
                lower.getScrollView().enableTouch();
                updatePullToRefresh(lower, true);
                // The revealed scroll view is readable by screen readers again.
                lower.getScrollView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                lower.onScreenShown(ScreenArgs.POP_SCREEN, ModalPresenter.createParams(PresentationSource.FROM_CONTROLLER, top));
                // The revealed screen's offsets pick the one focusable nav bar button.
                updateFocusability(lower);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }
        });
    }

    /**
     * The buttons' current layout and drawables are copied into detached TDImageButtons used only
     * as holders; restoreNavState copies them back.
     */
    public void saveNavState() {
        savedNavParams = (RelativeLayout.LayoutParams) navBar.getLayoutParams();
        savedBackButton = new TDImageButton(activity);
        savedCloseButton = new TDImageButton(activity);
        copyButton(backButton, savedBackButton);
        copyButton(closeButton, savedCloseButton);
    }

    /**
     * Only FormFieldView views on the top screen are changed; a field with no view is skipped.
     */
    public void disableFields() {
        for (Field field : ((BaseScreen) screenStack.peek()).screen.fields) {
            View view = field.view;
            if (view != null && view instanceof FormFieldView) {
                view.setEnabled(false);
            }
        }
    }

    /**
     * Pushes with no completion callback and no extra params.
     */
    public void pushScreen(BaseScreen screen, boolean animate) {
        pushViewController(screen, animate, null, null);
    }

    @Override
    public void resetTouchSamples() {
        TouchSample.reset(swipeTargets);
    }

    /**
     * Adds screen on top of the stack, sharing or resetting request params by its options, and
     * animates it in or completes the push at once. A null screen, or any move in progress, makes
     * the call do nothing.
     */
    public void pushViewController(BaseScreen screen, boolean animate, Runnable onComplete, HashMap params) {
        if (animating || transitioning || screen == null) {
            return;
        }
        // Any side-menu drag is cancelled and further drags are locked until onPushFinished.
        activity.sideMenu.cancelDrag();
        activity.sideMenu.dragLocked = true;
        Logger2.logInfo(this, " " + hashId + " pushViewController: " + screen.screen.name + " | " + screen.screen.osController + " | " + screenStack.size());
        UrlResponse screenResponse = screen.response;
        DialogCallbacks callbacks;
        if (screenResponse != null) {
            callbacks = (DialogCallbacks) screenResponse.screenCache.get();
        } else {
            callbacks = null;
        }
        MainActivity2 host = activity;
        if (host != null) {
            host.sideMenu.setCurrentScreen(screen.screen.name);
        }
        // A video screen goes to launchVideoRoom and never enters the stack; animating is not set
        // on that path.
        if (screen instanceof VideoVisitScreen2) {
            launchVideoRoom(screen, callbacks);
            return;
        }
        animating = true;
        SdkCore.trackingEnabled = false;
        int layout = getLayoutFor(screen);
        // Inflated with the container as parent but not attached, so the container's layout params
        // apply; it is added a few lines below.
        View view = hostActivity.getLayoutInflater().inflate(layout, screenContainer, false);
        // With SdkCore.enabled the new view gets a screen description and its pull-to-refresh is
        // turned off.
        if (SdkCore.enabled && layout != LayoutIds.screen_view_footer && view != null) {
            view.setContentDescription(hostActivity.getResources().getString(StringIds.screen_accessibility));
            disableRefresh(view);
        }
        screenContainer.addView(view);
        // Read before screen joins the stack, so it is the screen being covered; the stack must
        // not be empty.
        BaseScreen previous = (BaseScreen) screenStack.peek();
        updatePullToRefresh(previous, false);
        applyNavBarOverlay(previous);
        // The view is attached before onScreenSet and configureNavBar, which depend on it.
        screen.attachView(this, view);
        screen.onScreenSet(screen.screen);
        configureNavBar(screen);
        // TDScreenOptionStartNewFlow gives fresh params and no response; otherwise the new screen
        // takes the object previous.getRequestParams() returns and previous's response.
        if (screen.screen.params.contains("TDScreenOptionStartNewFlow")) {
            screen.requestParams = new RequestParams();
            screen.response = null;
        } else {
            RequestParams requestParams = screen.requestParams = previous.getRequestParams();
            screen.response = previous.response;
            if (previous.extraParams != null) {
                // peek still returns previous here because screen is added to the stack only
                // below, so previous's extra params are added.
                requestParams.addParams(((BaseScreen) screenStack.peek()).extraParams);
            }
        }
        // A progress-0 screen starts a new flow and gets fresh request params; the response is
        // kept only when either side is a FlowContinuationScreen.
        if (screen.screen.progress == 0) {
            screen.requestParams = new RequestParams();
            if (!(screen instanceof FlowContinuationScreen) && !(previous instanceof FlowContinuationScreen)) {
                screen.response = null;
            }
        }
        screenStack.add(screen);
        MainActivity mainActivity = activity;
        if (mainActivity != null) {
            mainActivity.pendingNavigation = false;
        }
        // Re-arms the one-time dimming of the covered screen in applyPopProgress.
        hasDimmed = false;
        if (animate) {
            // The animated path continues in PushLayoutListener once the new view has been laid
            // out.
            view.addOnLayoutChangeListener(new PushLayoutListener(this, view, screen, onComplete, params, callbacks));
        } else {
            // Without animation, progress 100 moves every animated view straight to its final
            // state before the push is completed.
            progress = 100.0F;
            applyPopProgress();
            previous.onScreenStopped();
            screen.onScreenStarted();
            onPushFinished(previous, onComplete, false, params);
            // Without animation the dialog callbacks are cancelled once the push has finished.
            if (callbacks != null) {
                callbacks.onCancel();
            }
        }
    }

    /**
     * Only FormFieldView views on the top screen are re-enabled.
     */
    public void enableFields() {
        for (Field field : ((BaseScreen) screenStack.peek()).screen.fields) {
            View view = field.view;
            if (view != null && view instanceof FormFieldView) {
                view.setEnabled(true);
            }
        }
    }

    /**
     * -1 is MATCH_PARENT, so the gesture strip takes touches across the whole container until
     * resetGestureWidth.
     */
    public void expandGestureView() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) gestureView.getLayoutParams();
        params.width = -1;
        gestureView.setLayoutParams(params);
    }

    /**
     * Posted to the main handler, so refreshing runs later. For each stacked screen whose name
     * matches one of screens, and whose hashCode differs unless in the standalone build, it
     * rebuilds or replaces the screen by type; the parent controller is refreshed first.
     */
    public void refreshScreens(ArrayList screens, BaseScreen current, BaseScreen.PostRefreshAction postAction, ScreenArgs event) {
        hostActivity.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (parentController != null) {
                    parentController.refreshScreens(screens, current, postAction, event);
                }
                BaseScreen lastRefreshed = null;
                for (int i = 0; i < screenStack.size(); i++) {
                    BaseScreen stackScreen = (BaseScreen) screenStack.get(i);
                    for (Screen screen : (ArrayList<Screen>) screens) {
                        // A nested loop means a stacked screen matching more than one entry is
                        // refreshed once per match.
                        if (screen.name.equals(stackScreen.screen.name) && (SdkUtils.isStandaloneSdk() || screen.hashCode != stackScreen.screen.hashCode)) {
                            Logger2.logInfo(this, " " + hashId + " refreshing screen on stack: " + stackScreen.screen.name + " | " + stackScreen.screen.osController);
                            // With data in memory the screen is looked up again by identifier, so
                            // the newest copy is used.
                            if (SdkCore.dataManager.dataInMemory) {
                                screen = SdkCore.lifecycle.getScreenByIdentifier(screen.identifier);
                            }
                            // The replacement shares the old screen's request params and shared
                            // state; it is used only on the paths that push.
                            BaseScreen replacement = hostActivity.screenFactory.createScreen(screen.osController);
                            replacement.requestParams = stackScreen.requestParams;
                            replacement.sharedState = stackScreen.sharedState;
                            replacement.screen = screen;
                            boolean isTopCard = stackScreen instanceof TopCardScreen;
                            boolean hideAfterRefresh = true;
                            // The current TopCard screen is replaced by a push; a TopCard further
                            // down has its cards rebuilt in place.
                            if (isTopCard && stackScreen.screen != null) {
                                if (stackScreen == current) {
                                    pushScreen(replacement, true);
                                } else {
                                    stackScreen.screen = screen;
                                    ((TopCardScreen) stackScreen).refreshCards();
                                }
                            } else if (stackScreen instanceof TableScreen && !(stackScreen instanceof StaticListScreen) && stackScreen.screen != null) {
                                // A table screen other than StaticListScreen is replaced only when
                                // it is the current one; otherwise it is left as it is.
                                if (stackScreen == current) {
                                    pushScreen(replacement, true);
                                }
                            } else if (stackScreen instanceof ContainerScreen) {
                                ((ContainerScreen) stackScreen).refreshScreen(screen);
                            } else if (stackScreen instanceof EntryScreen) {
                                // pushViewController refuses while a move runs, so when several
                                // screens in one pass call for a push, only the first starts one.
                                pushScreen(replacement, true);
                            } else {
                                // A hidden screen is made visible for the rebuild so it is laid
                                // out, then set GONE again on its next message-loop turn; a screen
                                // that was visible stays visible.
                                if (stackScreen.getScreenView().getVisibility() != View.GONE) {
                                    hideAfterRefresh = false;
                                }
                                stackScreen.getScreenView().setVisibility(View.VISIBLE);
                                stackScreen.screen = screen;
                                stackScreen.contentLayer.removeAllViews();
                                stackScreen.overlayLayer.removeAllViews();
                                stackScreen.onScreenSet(screen);
                                stackScreen.onScreenShown(event, null);
                                if (screen.params.contains("TDScreenOptionRefreshScrollToTop") && stackScreen.getScrollView() != null) {
                                    hostActivity.getMainHandler().post(() -> stackScreen.getScrollView().smoothScrollTo(0, 0));
                                }
                                if (hideAfterRefresh) {
                                    stackScreen.getScreenView().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            stackScreen.getScreenView().setVisibility(View.GONE);
                                        }
                                    });
                                }
                            }
                            // Scroll position is restored on a later message so it applies after
                            // the rebuilt content is laid out.
                            activity.getMainHandler().post(() -> stackScreen.restoreScroll(stackScreen.savedScrollX, stackScreen.savedScrollY));
                            lastRefreshed = stackScreen;
                        }
                    }
                }
                // postAction waits for the first layout of the last refreshed screen with a
                // non-zero width, runs once on the main handler, and the listener removes itself.
                if (lastRefreshed != null && postAction != null) {
                    final BaseScreen refreshed = lastRefreshed;
                    lastRefreshed.getScreenView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft,
                                int oldTop, int oldRight, int oldBottom) {
                            if (view.getWidth() == 0) {
                                return;
                            }
                            hostActivity.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    postAction.execute();
                                }
                            });
                            refreshed.getScreenView().removeOnLayoutChangeListener(this);
                        }
                    });
                }
            }
        });
    }

    public TDImageButton getBackButton() {
        return backButton;
    }

    public TDImageButton getCloseButton() {
        return closeButton;
    }

    public TDImageButton getSecondaryCloseButton() {
        return secondaryCloseButton;
    }

    /**
     * Returns the dim layer of the deepest modal controller, or this one's when no modal has a
     * child controller.
     */
    public View getModalOverlay() {
        if (hasModal()) {
            ScreenStackController child = modalScreen.screenStackController;
            if (child != null) {
                return child.getModalOverlay();
            }
        }
        return modalOverlay;
    }

    /**
     * Recomputes a fixed title width (anything other than -1 or 0) from the root width: 1080 wide
     * with 48-pixel margins and a widthFraction of 0.5 gives 984 × 0.5 = 492. A modal's child
     * controller is updated as well.
     */
    public void updateTitleWidth() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
        int width = params.width;
        if (width != -1 && width != 0) {
            params.width = Math.round((rootView.getWidth() - params.leftMargin - params.rightMargin)
                    * ((BaseScreen) screenStack.peek()).widthFraction);
            titleLayout.getParent().requestLayout();
        }
        BaseScreen modal = modalScreen;
        if (modal != null) {
            ScreenStackController child = modal.screenStackController;
            if (child != null) {
                child.updateTitleWidth();
            }
        }
    }

    public MainActivity getMainActivity() {
        return activity;
    }

    /**
     * Copies back what saveNavState stored; the nav bar keeps its params when nothing was saved.
     */
    public void restoreNavState() {
        copyButton(savedBackButton, backButton);
        copyButton(savedCloseButton, closeButton);
        RelativeLayout.LayoutParams params = savedNavParams;
        if (params != null) {
            navBar.setLayoutParams(params);
        }
    }

    public NavBarOverlayLayout getNavBarOverlay() {
        return navBarOverlay;
    }

    public NavigationBarConfig getNavBarConfig() {
        return navBarConfig;
    }

    public ScreenStackController getParentController() {
        return parentController;
    }

    public RelativeLayout getNavBar() {
        return navBar;
    }

    public View getLogoImage() {
        return logoImage;
    }

    public void setGlobalAction(Action action) {
        navBarOverlay.setGlobalAction(action);
    }

    public void setOverlayIconColor(int color) {
        navBarOverlay.setIconColor(color);
    }

    public void setOverlayIconResource(int resource) {
        navBarOverlay.setIconResource(resource);
    }

    /**
     * How a view moves inside its AnimTag window. ANIM_TO_RIGHT and ANIM_FROM_LEFT are handled by
     * applyPushProgress; ANIM_FROM_RIGHT, ANIM_TO_LEFT, ANIM_FROM_BOTTOM and ANIM_TO_BOTTOM by
     * applyPopProgress.
     */
    enum AnimDirection {
        ANIM_FROM_RIGHT,
        ANIM_TO_LEFT,
        ANIM_TO_RIGHT,
        ANIM_FROM_LEFT,
        ANIM_TO_BOTTOM,
        ANIM_FROM_BOTTOM
    }

    // Progress window (start to end) in which a view animates in the given direction.
    public class AnimTag {
        /**
         * For ANIM_TO_RIGHT and ANIM_FROM_LEFT, start is above end because progress falls through
         * the window; for the others start is below end.
         */
        public float start;
        public float end;
        AnimDirection direction;

        private AnimTag(float start, float end, AnimDirection direction) {
            this.start = start;
            this.end = end;
            this.direction = direction;
        }
    }

    /**
     * Hooks for a web view shown by showWebViewModal, which calls all four; showWebViewScreen
     * calls only bindView and shouldOverrideUrl.
     */
    public interface WebViewCallback {

        void bindView(View root);

        void onPageStarted(View root, WebView webView, String url);

        void onPageFinished(View root, WebView webView, String url);

        /**
         * The result is returned from shouldOverrideUrlLoading, so true stops the WebView from
         * loading the URL itself.
         */
        boolean shouldOverrideUrl(WebView webView, String url);
    }
}
