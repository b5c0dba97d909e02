/*
 * Stacks child screens as cards in a scroll view. When one card carries the top-card option, a
 * floating copy of its consult button and a blurred snapshot of its background are animated as the
 * user scrolls. onScreenSet builds the cards through refreshCards. A layout listener then creates
 * the overlay, content frame, snapshot and blur views once heights are measured, and computes the
 * two fade offsets. Scroll changes then call updateTransition, which picks one of three scroll
 * ranges. The activity holds the shared background bitmap and saved offset: captureBackground
 * fills them, and resetState recycles and clears them.
 */
package app.screens;

import res.CardLayoutHelper;
import res.ColorIds;
import res.DimenIds;
import res.LayoutIds;
import res.StringIds;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.screens2.BaseScreen;
import app.ui.ColorUtils2;

import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.api.ApiError;
import com.gardafen.members.sdk.api.UrlResponse;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.views.BlurView;
import com.gardafen.members.sdk.views.Dismissible;
import com.gardafen.members.sdk.views.FieldView;
import com.gardafen.members.sdk.views.NoLayerFrameLayout;
import com.gardafen.members.sdk.views.ScrollingBitmapView;

import app.navigation.ScreenArgs;

import java.util.ArrayList;
import java.util.HashMap;

public final class TopCardScreen extends BaseScreen {

    public FrameLayout contentFrame;
    /**
     * One screen per child card, in card order; refreshCards clears and refills it.
     */
    private final ArrayList<BaseScreen> screenInstances = new ArrayList<>();
    private BlurView blurView;
    private ScrollingBitmapView snapshotView;
    /**
     * Last blur level applied in the middle range. 0 means none, so the next computed level is
     * always applied.
     */
    private int blurLevel;
    private int consultBgColor;
    private float headerHeight;
    private int consultTextColor;
    private FieldView consultButton;
    private BaseScreen topCardScreen;
    /**
     * Scroll positions bounding the middle range of updateTransition; the layout listener derives
     * them from measured heights.
     */
    private float fadeStartOffset;
    private float fadeEndOffset;
    private FieldView floatingConsultButton;
    private ImageView companionImage;
    /**
     * Added to the top card's content view. Holds the snapshot, the blur view and, above the end
     * of the fade, the floating consult button.
     */
    private NoLayerFrameLayout overlayContainer;

    /**
     * Only stores a runnable on the activity, and only when SdkCore.enabled is false. The runnable
     * sends a focus event to the activity's focus view, and a second one if the view still isn't
     * focused.
     */
    private void postAccessibilityFocus() {
        if (SdkCore.enabled) return;
        activity.pendingFocus = new Runnable() {
            @Override
            public void run() {
                if (activity.focusView == null) return;
                activity.focusView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                if (!activity.focusView.isFocused()) {
                    activity.focusView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            }
        };
    }

    /**
     * Uses full-width layout params (-1 is MATCH_PARENT) with the separator height. The view goes
     * into the frame's card container, not the frame itself.
     */
    private void addSeparator(FrameLayout frame) {
        View separator = new View(activity);
        separator.setLayoutParams(new LinearLayout.LayoutParams(-1, activity.getDimen(DimenIds.separatorHeight)));
        separator.setBackgroundColor(activity.getResources().getColor(ColorIds.separator));
        ((ViewGroup) frame.findViewById(CardLayoutHelper.cardContainer)).addView(separator);
    }

    private void onScrollPosition(int scrollY) {
        resetState();
    }

    // Moves the floating consult button and the blur overlay according to the scroll position.
    private void updateTransition() {
        // The overlay starts at alpha 0 from the layout listener and becomes visible on the first
        // transition. Its Y translation equals the scroll amount.
        overlayContainer.setAlpha(1);
        overlayContainer.setVisibility(View.VISIBLE);
        overlayContainer.setTranslationX(0);
        overlayContainer.setTranslationY(scrollView.getScrollY());

        // The floating button exists only once the layout listener found a requestConsultButton
        // field on a measured top card, so before that only the overlay is positioned.
        if (floatingConsultButton == null)
            return;

        // Middle range: the consult button fades from its card position toward the bar.
        if (scrollView.getScrollY() >= fadeStartOffset &&
                scrollView.getScrollY() <= fadeEndOffset) {
            contentFrame.setVisibility(View.INVISIBLE);
            if (topCardScreen != null && topCardScreen.contentView != null) {
                topCardScreen.contentView.setVisibility(View.VISIBLE);
            }
            // Moved only when still in the content frame, because a view must be detached before
            // it can be added to another parent.
            if (floatingConsultButton.getParent() == contentFrame) {
                contentFrame.removeView(floatingConsultButton);
                overlayContainer.addView(floatingConsultButton);
            }
            activity.setHeaderShown(false);
            consultButton.setVisibility(View.INVISIBLE);
            floatingConsultButton.setVisibility(View.VISIBLE);

            // Example: fadeStartOffset 578, fadeEndOffset 748, scrollY 663 gives progress 0.5.
            float progress = (scrollView.getScrollY() - fadeStartOffset) / (fadeEndOffset - fadeStartOffset);
            FrameLayout.LayoutParams p = ((FrameLayout.LayoutParams) floatingConsultButton.getLayoutParams());

            int padding = Math.round(activity.getDimen(DimenIds.consultButtonOffset) * progress);
            // The button follows the content upward. It starts just below where the original
            // button sits and drifts down by up to one consult-button offset as progress reaches
            // 1.
            p.topMargin = -scrollView.getScrollY() + (int) fadeStartOffset + consultButton.getHeight() + padding;
            p.rightMargin = p.leftMargin = activity.getDimen(DimenIds.consultButtonMargin)
                    - Math.round(activity.getResources().getDimension(DimenIds.consultButtonMargin) * progress);
            floatingConsultButton.setLayoutParams(p);

            // Background alpha shrinks linearly with progress. An alpha of 200 becomes 100 at
            // progress 0.5 and 0 at the end.
            int bgColor = Color.argb(Math.round((1 - progress) * Color.alpha(consultBgColor)),
                    Color.red(consultBgColor), Color.green(consultBgColor), Color.blue(consultBgColor));

            floatingConsultButton.setBackgroundColor(bgColor);

            // Label and icon slide down by up to five default font sizes while their color blends
            // toward -1 (opaque white).
            float v = SdkCore.defaultFontSize * 5;
            floatingConsultButton.getLabel().setTranslationY(v * progress);
            floatingConsultButton.getIcon().setTranslationY(v * progress);


            int c = ColorUtils2.blend(consultTextColor, -1, progress);
            floatingConsultButton.getLabel().setTextColor(c);
            floatingConsultButton.getIcon().setColorFilter(c);

            // Distance from the viewport top to the bottom of the top card. Example: height 900,
            // scrollY 700 gives 200. If the blur height is 300, y0 becomes -100. With a font size
            // of 10, -y0 / 10 / 3 = 3.33, so the level is 3.
            int y0 = topCardScreen.contentView.getHeight() - scrollView.getScrollY();
            if (y0 < activity.getDimen(DimenIds.blurHeight)) {
                y0 = y0 - activity.getDimen(DimenIds.blurHeight);

                int level = (int) Math.floor(-y0 / SdkCore.defaultFontSize / 3f);
                // The level is clamped to at least 1 and the blur view receives level - 1, so the
                // weakest blur passed is 0.
                level = level < 1 ? 1 : level;

                if (blurLevel != level) {
                    blurLevel = level;

                    blurView.setBlurLevel(blurLevel - 1);
                    blurView.setVisibility(View.VISIBLE);
                    snapshotView.setVisibility(View.GONE);
                }
                blurView.setTranslationY(y0);
            } else {
                blurView.setVisibility(View.INVISIBLE);
                snapshotView.setVisibility(View.VISIBLE);
                blurLevel = 0;
            }
        } else if (scrollView.getScrollY() <= fadeStartOffset) {
            contentFrame.setVisibility(View.INVISIBLE);
            if (topCardScreen != null && topCardScreen.contentView != null) {
                topCardScreen.contentView.setVisibility(View.VISIBLE);
            }
            if (floatingConsultButton.getParent() == contentFrame) {
                contentFrame.removeView(floatingConsultButton);
                overlayContainer.addView(floatingConsultButton);
            }
            FrameLayout.LayoutParams p = ((FrameLayout.LayoutParams) floatingConsultButton.getLayoutParams());
            p.topMargin = 0;
            p.bottomMargin = 0;
            floatingConsultButton.setLayoutParams(p);

            activity.setHeaderOpaque(false);
            consultButton.setVisibility(View.VISIBLE);
            floatingConsultButton.setVisibility(View.INVISIBLE);
            blurView.setVisibility(View.INVISIBLE);
            blurLevel = 0;
            snapshotView.setVisibility(View.VISIBLE);
        } else {
            contentFrame.setVisibility(View.VISIBLE);
            if (topCardScreen != null && topCardScreen.contentView != null) {
                topCardScreen.contentView.setVisibility(View.INVISIBLE);
            }
            if (floatingConsultButton.getParent() == overlayContainer) {
                overlayContainer.removeView(floatingConsultButton);
                contentFrame.addView(floatingConsultButton);
            }
            activity.setHeaderShown(false);
            consultButton.setVisibility(View.INVISIBLE);
            floatingConsultButton.setVisibility(View.VISIBLE);

            blurView.setBlurLevel(blurView.getMaxBlurLevel());
            blurLevel = 0;
            blurView.setVisibility(View.VISIBLE);
            snapshotView.setVisibility(View.GONE);
            // Shifts the blur up so only its bottom bar-height strip stays in view, matching the
            // companion image's offset.
            blurView.setTranslationY(-activity.getDimen(DimenIds.blurHeight) + activity.getDimen(DimenIds.barHeight));

            floatingConsultButton.setBackgroundColor(0);


            FrameLayout.LayoutParams p = ((FrameLayout.LayoutParams) floatingConsultButton.getLayoutParams());
            p.topMargin = Math.round(SdkCore.defaultFontSize * 4);
            p.leftMargin = 0;
            p.rightMargin = 0;
            floatingConsultButton.setLayoutParams(p);

            floatingConsultButton.getLabel().setTranslationY(0);
            floatingConsultButton.getIcon().setTranslationY(0);

            floatingConsultButton.getLabel().setTextColor(Color.WHITE);
            floatingConsultButton.getIcon().setColorFilter(Color.WHITE);
        }

        // Keeps the snapshot scrolled in step with the scroll view in every range.
        snapshotView.scrollTo(scrollView.getScrollY());
    }

    /**
     * Renders the top card's background into its drawing cache. The cached bitmap is copied into
     * the activity before the cache is disabled. If no bitmap is produced, nothing is stored and
     * the cache stays enabled.
     */
    private void captureBackground() {
        if (topCardScreen == null) return;
        topCardScreen.backgroundView.setDrawingCacheEnabled(true);
        topCardScreen.backgroundView.buildDrawingCache();
        Bitmap bitmap = topCardScreen.backgroundView.getDrawingCache();
        if (bitmap != null) {
            activity.backgroundBitmap = bitmap.copy(bitmap.getConfig(), false);
            snapshotView.setBitmap(activity.backgroundBitmap);
            topCardScreen.backgroundView.setDrawingCacheEnabled(false);
            activity.savedOffset = topCardScreen.savedScrollY;
        }
    }

    /**
     * The old bitmap is recycled before a new capture replaces the reference. The saved offset -1
     * marks it as unset until captureBackground stores the top card's scroll position again.
     */
    private void resetState() {
        if (topCardScreen != null) {
            topCardScreen.savedScrollY = 0;
        }
        activity.savedOffset = -1;
        if (activity.backgroundBitmap != null && !activity.backgroundBitmap.isRecycled()) {
            activity.backgroundBitmap.recycle();
        }
        activity.backgroundBitmap = null;
        captureBackground();
        scrollView.scrollTo(0, 0);
    }

    @Override
    public void onScreenShown(ScreenArgs args, HashMap params) {
        super.onScreenShown(args, params);
        // Uses the same fadeStartOffset boundary as updateTransition, so the header matches the
        // current range on return.
        if (scrollView.getScrollY() <= fadeStartOffset) {
            activity.setHeaderOpaque(false);
        } else {
            activity.setHeaderShown(false);
        }

        if (refreshLayout != null) {
            refreshLayout.setRefreshEnabled(true);
            refreshLayout.reset();
            refreshLayout.setOnRefreshListener(this::onRefresh);
        }

        // Focus is announced only when the activity is active, not transitioning, showing this
        // screen, and initial focus isn't skipped. The event is sent twice if the first doesn't
        // focus the view.
        if (activity.focusView != null && !activity.isPaused() && !SdkCore.skipInitialFocus && activity.getCurrentScreen() == this && !activity.isTransitioning()) {
            activity.focusView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            if (!activity.focusView.isFocused()) {
                activity.focusView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        }
    }

    @Override
    public void onScreenHidden() {
        // Brings back the header that onScreenShown and updateTransition hide.
        activity.setHeaderShown(true);
    }

    @Override
    public void resetFooterPadding() {
        container.setPadding(0, 0, 0, 0);
    }

    /**
     * Rebuilds all cards from screen.childScreens. Each gets a frame, a separator on all but the
     * first, and a screen created from its osController that shares this screen's request params
     * and shared state.
     */
    public void refreshCards() {
        container.removeAllViews();
        screenInstances.clear();
        for (int i = 0; i < screen.childScreens.size(); i++) {
            Screen s = screen.childScreens.get(i);
            FrameLayout frame = (FrameLayout) activity.getLayoutInflater().inflate(LayoutIds.childScreenFrame, container, false);
            if (SdkCore.enabled) {
                frame.setContentDescription(activity.getString(StringIds.childScreenDescription));
            }
            container.addView(frame);

            if (i != 0) {
                addSeparator(frame);
            }

            BaseScreen screen = activity.screenFactory.createScreen(s.osController);
            screenInstances.add(screen);
            screen.attachView(screenStackController, frame);
            screen.requestParams = requestParams;
            screen.sharedState = sharedState;
            // Must run before the frame's background color and the top-card option are read, since
            // both come from the configured child.
            screen.onScreenSet(s);

            frame.setBackgroundColor(screen.backgroundColor);

            // If several children carry the option, the last one becomes the top card.
            if (screen.screen.params.contains("TDScreenOptionIsTopCard")) {
                topCardScreen = screen;
                if (blurView != null && topCardScreen.backgroundView != null) {
                    blurView.setSource(topCardScreen.backgroundView);
                }

                for (Field f : topCardScreen.screen.fields) {
                    if (f.name.equals("requestConsultButton")) {
                        if (f.view != null && f.view instanceof FieldView) {
                            consultButton = (FieldView) f.view;
                        }
                    }
                }
            }

            if (i == 0) {
                // The first card is padded below the bar. Example: with a font size of 3, a titled
                // card gets 270 and an untitled one -75.
                int barHeight = Math.round((screen.screen.title.isEmpty() ? -25 : 90) * SdkCore.defaultFontSize);
                screen.container.setPadding(0, barHeight, 0,
                        screen.container.getPaddingBottom());
            }
        }
    }

    @Override
    public void onApiError(ApiError e) {
        // Stops the pull-to-refresh spinner before the base class handles the result;
        // onUrlResponse does the same.
        refreshLayout.setRefreshing(false);
        super.onApiError(e);
    }

    @Override
    public void onUrlResponse(UrlResponse response) {
        refreshLayout.setRefreshing(false);
        super.onUrlResponse(response);
    }

    @Override
    public void onAttach() {
        super.onAttach();
        postAccessibilityFocus();
    }

    @Override
    public void onScreenSet(Screen screen) {
        super.onScreenSet(screen);

        // Without footer fields, the accessory view and the container lose their bottom padding.
        if (screen.footerFields.size() == 0) {
            if (accessoryView != null) accessoryView.setPadding(0, 0, 0, 0);
            resetFooterPadding();
        }

        refreshCards();

        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The overlay, content frame and snapshot are built after layout, since their sizes depend
        // on measured heights; the listener removes itself once the top card has a height, or at
        // once when there is no top card; earlier passes detach and rebuild these views.
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right,
                                       int bottom, int newLeft, int newTop, int newRight, int newBottom) {
                // Earlier layout passes may already have added these views, so they are detached
                // before being recreated.
                if (overlayContainer != null && overlayContainer.getParent() != null) {
                    ((ViewGroup) overlayContainer.getParent()).removeView(overlayContainer);
                }
                if (contentFrame != null && contentFrame.getParent() != null) {
                    ((ViewGroup) contentFrame.getParent()).removeView(contentFrame);
                }
                overlayContainer = new NoLayerFrameLayout(activity);
                overlayContainer.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));

                contentFrame = new FrameLayout(activity);
                contentFrame.setVisibility(View.INVISIBLE);

                companionImage = new ImageView(activity);
                companionImage.setScaleType(ImageView.ScaleType.FIT_XY);
                companionImage.setLayoutParams(new ViewGroup.LayoutParams(-1,
                        activity.getResources().getDimensionPixelSize(DimenIds.blurHeight)));
                int d = activity.getResources().getDimensionPixelSize(DimenIds.blurHeight);
                int d1 = activity.getResources().getDimensionPixelSize(DimenIds.barHeight);
                // Shifts the companion image up by blur height minus bar height, so only its
                // bottom bar-height part stays in view.
                companionImage.setTranslationY(-(d - d1));
                contentFrame.addView(companionImage);

                if (topCardScreen != null && topCardScreen.contentView != null) {
                    ((ViewGroup) topCardScreen.contentView).addView(overlayContainer);
                }
                if (contentView != null) {
                    ((ViewGroup) contentView).addView(contentFrame);
                }

                overlayContainer.removeAllViews();
                overlayContainer.setAlpha(0);

                snapshotView = new ScrollingBitmapView(activity);
                overlayContainer.addView(snapshotView);

                // Without a top card there is nothing to animate, so the listener removes itself
                // after adding only the snapshot.
                if (topCardScreen == null) {
                    scrollView.removeOnLayoutChangeListener(this);
                    return;
                }

                if (topCardScreen.backgroundView != null) {
                    blurView = new BlurView(activity);
                    blurView.setSource(topCardScreen.backgroundView);
                    blurView.setCompanionImageView(companionImage);
                    overlayContainer.addView(blurView);
                }

                // A zero height means the top card isn't measured yet. The views stay rebuilt, and
                // the listener keeps running until a later pass.
                if (topCardScreen.contentView.getHeight() != 0) {
                    headerHeight = topCardScreen.contentView.getHeight();

                    for (Field f : topCardScreen.screen.fields) {
                        if (f.name.equals("requestConsultButton")) {
                            if (f.view != null && f.view instanceof FieldView) {
                                consultButton = (FieldView) f.view;
                                // The original button's colors are saved as the start values for
                                // the fade in updateTransition.
                                consultBgColor = consultButton.getBgColor();
                                consultTextColor = ColorUtils2.parseColor(activity, f.textColor);

                                floatingConsultButton = new FieldView(activity, f);
                                overlayContainer.addView(floatingConsultButton);
                                FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(-1, consultButton.getHeight());
                                p.rightMargin = p.leftMargin = activity.getDimen(DimenIds.consultButtonMargin);
                                p.topMargin = 0;
                                // The height from the dimension resource replaces the original
                                // button's measured height set just above.
                                p.height = activity.getDimen(DimenIds.consultButtonHeight);
                                floatingConsultButton.setLayoutParams(p);

                                if (floatingConsultButton.getLabel() != null) {
                                    // Pins the label to the parent's start, top and bottom, with a
                                    // start margin, inside the button's constraint layout.
                                    androidx.constraintlayout.widget.ConstraintLayout.LayoutParams mp = new androidx.constraintlayout.widget.ConstraintLayout.LayoutParams(
                                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    mp.leftMargin = activity.getDimen(DimenIds.consultLabelMargin);
                                    mp.startToStart = mp.topToTop = mp.bottomToBottom = androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID;
                                    floatingConsultButton.getLabel().setLayoutParams(mp);
                                }
                                floatingConsultButton.setVisibility(View.INVISIBLE);
                            }
                        }
                    }


                    // Without a background view, the snapshot reuses any bitmap the activity
                    // already holds.
                    if (topCardScreen.backgroundView != null) {
                        captureBackground();
                    } else {
                        snapshotView.setBitmap(activity.backgroundBitmap);
                    }

                    scrollView.removeOnLayoutChangeListener(this);
                }

                // Example: header 900, bar 150 and separator 2 give fadeEndOffset 748. A consult
                // button 120 high with its bottom at 850 gives fadeStartOffset 748 - 120 - 50 =
                // 578.
                fadeEndOffset = headerHeight - activity.getDimen(DimenIds.barHeight) - activity.getDimen(DimenIds.separatorHeight);
                if (consultButton != null) {
                    fadeStartOffset = fadeEndOffset -
                            consultButton.getHeight() - (headerHeight - consultButton.getBottom());
                }
            }
        });
        activity.rootController.setTitleText(screen.title, screen.barColor);
        activity.sideMenu.setCurrentScreen(screen.name);
        activity.setLoading(false);


        // Each scroll change calls dismiss, which runs the full transition update.
        scrollView.setOnScrollChangeListener(new Dismissible() {
            @Override
            public void dismiss() {
                updateTransition();
            }
        });

        scrollView.addScrollListener(() -> onScrollPosition(scrollView.getScrollY()));

        postAccessibilityFocus();
    }

    @Override
    public void onScreenDestroyed() {
        // Releases the shared background bitmap and clears the saved offsets along with the
        // screen.
        super.onScreenDestroyed();
        resetState();
    }
}
