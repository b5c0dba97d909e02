package com.gardafen.members.sdk.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.ui.TouchSample;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Horizontal pager that keeps at most three pages attached (previous, current, next) and moves
 * them with translationX; the current page sits at 0, next at +pageWidth, previous at -pageWidth.
 * Every shift detaches the page leaving the window and attaches the one entering it.
 */
public class CarouselView extends FrameLayout implements TouchSample.TouchSampleListener {
    protected int pageHeight;
    /* Listener informed whenever the current page changes */
    interface PageSwitchListener {
        void onPageSelected(int position);
    }

    private final static int sDefaultResistance = 30;
    private final static long sDefaultSwitchAnimationTime = 100; /* milliseconds */
    private final static long sDefaultHoldTime = 5000; /* milliseconds */
    private final static long sAutoPlaySwitchAnimationTime = 500; /* milliseconds */

    private Activity activity;
    private float downX;

    /* Listener to inform as soon as the pages start to move. Expect it to get called only once: it is cleared
     * after the first call.
     */
    private CarouselFieldView.ScrollListener scrollListener;

    /* Listener to inform as soon as the current page of this carousel changes.
     */
    private PageSwitchListener pageSwitchedListener;

    private PageIndicatorView pageIndicator;
    protected List pages = new ArrayList();

    /* These are the page we've currently got onscreen, initialize with the first two */
    private View currentView;
    private View nextView;
    private View previousView;

    /*
     * This value is the target offset for the pages.  It's the drag offset added to the interpolated shift offset.
     */
    private float dragOffset;        // This value is manually set as the finger is dragged
    private float currentOffset;    // This value is a snapshot of the final interpolated offset from the last shift operation
    private float nextOffset;        // This value is a snapshot of the final interpolated offset from the last shift operation
    private float previousOffset;    // This value is a snapshot of the final interpolated offset from the last shift operation

    private int currentIndex;
    private int pageWidth;
    private float halfWidth;
    private float flingVelocity;                // Used to compute the current swipe's fling velocity
    private LinkedList touchHistory = new LinkedList();
    private ValueAnimator settleAnimator;        // Strong reference to the animation that moves a page from one location to another
    private Runnable autoAdvanceRunnable;        // Strong Ref for the next runnable in the event there's a pending operation
    private ValueAnimator autoAnimator;            // Strong reference to scroll to the next page
    boolean dragging;                            // True if the user is dragging with one or more fingers
    boolean overscrollEnabled = true;            // Rubber-band drag past the first or last page when not circular
    private boolean autoPlay;
    private boolean circular;                    // TRUE if we need to allow a circular interaction
    private Handler handler;
    private PageProvider pageProvider;
    private float density;

    public CarouselView(Activity contextActivity, boolean circular, boolean aAutoPlay, PageProvider aPageProvider) {
        super(contextActivity);

        pageProvider = aPageProvider;

        density = getResources().getDisplayMetrics().density;
        handler = new Handler();
        this.activity = contextActivity;
        this.circular = circular;

        /* hold the autoplay value and force the page to be circular if it is */
        this.autoPlay = aAutoPlay;
        // Auto-play always advances with shiftToNext, so it needs wrap-around to keep going past
        // the last page; circular is forced on for that reason.
        if (aAutoPlay)
            this.circular = true;
    }

    private void applyLayoutParams() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pageHeight);

        setLayoutParams(layoutParams);
    }

    /**
     * Precondition: pages is loaded and pageWidth is set, because the offsets here come from
     * pageWidth. With two pages, even when circular, no previous page is attached, since the only
     * other page is already attached as next.
     */
    private void attachAdjacentPages() {
        if (pages.size() == 0)
            return;
        /* attach the first page. This is the current page */
        this.addView((View) pages.get(0));
        currentView = (View) pages.get(0);

        if (pages.size() > 1)  // let attach the next page since we have more then one
        {
            this.addView((View) pages.get(1));
            ((View) pages.get(1)).setTranslationX(pageWidth);
            nextView = (View) pages.get(1);
            nextOffset = pageWidth;
        }

        if (circular && pages.size() > 2)  // let attach the last page
        {
            View lastView = (View) pages.get(pages.size() - 1);
            this.addView(lastView);
            lastView.setTranslationX(-pageWidth);

            previousView = lastView;
            previousOffset= -pageWidth;
        }
    }

    /**
     * Runs when the animation toward previous ends. The index moves first (setCurrentPage also
     * updates the indicator and listener), then the views rotate one slot right. When not circular
     * and already on page 0 the index stays unchanged, so callers must only animate to previous
     * when a previous page exists.
     */
    private void shiftToPrevious() {
        if (currentIndex > 0)  //is this the first page?
        {
            setCurrentPage(currentIndex - 1);   // decrease the current view
        }
        else // this might about to be the last page
        {
            if (circular) //is this set to go around in a circle or not?
                setCurrentPage(pages.size() - 1);
        }

        if (nextView != null)
            this.removeView(nextView); //we need to remove the the next view

        // cycle the views: current becomes next, previous becomes current so assign accordingly
        nextView = currentView;

        // get the offset of the view that's becoming the next
        nextOffset = nextView.getTranslationX();

        currentView = previousView;

        /*
         *  special case where we only have two views in this collection and we need to go circular. In this case WE
         *  need to re-add the current view since this is the only one showing. don't clear it.
         */
        if (circular && pages.size() ==2 ) {
            currentView = (View) pages.get(currentIndex);
            this.addView(currentView);
        }

        // get the offset of the view that's becoming the current
        currentOffset = currentView.getTranslationX();

        /*
         *  if we're in the special case, we're done here, we only have two views in this carousel and they've been
         *  swapped appropriately, we clear the animator and return
         */
        if (circular && pages.size() == 2) {
            settleAnimator = null;
            return;
        }

        // create a new previous view assuming we're not sitting on the first
        if (currentIndex > 0) {
            previousView = (View) pages.get(currentIndex - 1);
            this.addView(previousView);
            previousView.setTranslationX(-pageWidth);
            previousOffset = -pageWidth;
        } else {
            if (circular) {
                // we are on the first page, so we need to set the last as our previous
                previousView = (View) pages.get(pages.size() - 1);
                this.addView(previousView);
                previousView.setTranslationX(-pageWidth);
                previousOffset = -pageWidth;
            } else {
                previousView = null;
            }
        }

        settleAnimator = null;
    }

    /**
     * Mirror of shiftToPrevious: the views rotate one slot left and a new next page is attached at
     * +pageWidth, wrapping to page 0 when circular.
     */
    private void shiftToNext() {
        if (currentIndex + 1 < pages.size()) //are we still in range of our list.
        {
            setCurrentPage(currentIndex + 1);   // increase the current view
        }
        else // this is about to be the last page
        {
            if (circular) //is this set to go around in a circle or not?
                setCurrentPage(0);
        }

        if (previousView != null)
            this.removeView(previousView); //we need to remove the the previous view

        // cycle the views: current becomes previous, next becomes current so assign accordingly
        previousView = currentView;

        // get the offset of the view that's becoming the previous
        previousOffset = previousView.getTranslationX();

        currentView = nextView;

        /*
         *  special case where we only have two views in this collection and we need to go circular. In this case
         *  the view that just left is detached instead of being kept as the previous one.
         */
        if (circular && pages.size() ==2 ) {
            this.removeView(previousView);
            previousView = null;
        }

        // get the offset of the view that's becoming the current
        currentOffset = currentView.getTranslationX();

        // create a new next view assuming we're not sitting on the last
        if (pages.size() > currentIndex + 1) {
            nextView = (View) pages.get(currentIndex + 1);
            addView(nextView);
            nextView.setTranslationX(pageWidth);
            nextOffset = pageWidth;
        } else {
            if (circular) {
                // we are on the last page, so we need to set the first as our next
                nextView = (View) pages.get(0);
                this.addView(nextView);
                nextView.setTranslationX(pageWidth);
                nextOffset = pageWidth;
            } else {
                nextView = null;
            }
        }

        settleAnimator = null;
    }

    /**
     * Builds one visibility value per page for the indicator. The current page gets its visible
     * fraction and the page being dragged in gets the rest. Example: with pageWidth 400 and
     * current translated by -100, current is 0.75 and the next page is 0.25.
     */
    private void updateIndicatorOffsets() {
        if (pageIndicator == null)
            return;

        float[] progress = new float[pages.size()];
        float visibleFraction = getVisibleFraction(currentView);

        for (int i = 0; i < pages.size(); i++) {
            progress[i] = 0;

            if (i == currentIndex) {
                progress[i] = visibleFraction;
            } else if (i == currentIndex + 1 && dragOffset < 0) {
                progress[i] = 1 - visibleFraction;
            } else if (i == currentIndex - 1 && dragOffset > 0) {
                progress[i] = 1 - visibleFraction;
            } else if (circular && dragOffset < 0 && currentIndex == pages.size() - 1) { // circular upper bound case
                progress[0] = 1 - visibleFraction;
            } else if (circular && dragOffset > 0 && currentIndex == 0) { // circular lower bound case
                progress[pages.size() - 1] = 1 - visibleFraction;
            }

        }

        pageIndicator.setProgress(progress);
    }

    /**
     * A fling past 80 in either direction wins over distance, unless it would pass an end of a
     * non-circular carousel. Otherwise the page switches only once it has been dragged more than
     * half a page. Auto-play is rescheduled before the zero-offset return so that a simple tap
     * still restarts it.
     */
    private void settleAfterRelease() {
        if (autoPlay)
            scheduleAutoAdvance();

        if (dragOffset == 0)
            return;

        if (flingVelocity > 80 && (circular || currentIndex != 0)) {
            animateToPrevious();
        } else if (flingVelocity < -80 && (circular || currentIndex != pages.size() - 1)) {
            animateToNext();
        } else if (dragOffset < -halfWidth) {
            animateToNext();
        } else if (dragOffset > halfWidth) {
            animateToPrevious();
        } else {
            animateBack();
        }
    }

    private void autoAdvance() {
        if (scrollListener != null) {
            scrollListener.onScroll();
            scrollListener = null;
        }

        // The same motion as dragging a full page to the left. dragOffset ends at -pageWidth and
        // is not reset here; the shift resnapshots the offsets from each view's translation.
        autoAnimator = ValueAnimator.ofFloat(0, -pageWidth);

        autoAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                dragOffset = (float) valueAnimator.getAnimatedValue();
                applyTranslations();
            }
        });
        autoAnimator.setDuration(sAutoPlaySwitchAnimationTime);
        autoAnimator.start();
        autoAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator a) {
            }

            public void onAnimationEnd(Animator a) {
                // finish the animation and schedule the next if we're still playing
                autoAnimator = null;

                // When a drag started during the auto animation, the shift and the next auto step
                // are left to the touch handling.
                if (!CarouselView.this.dragging) {
                    shiftToNext();
                    scheduleAutoAdvance();
                }
            }

            public void onAnimationRepeat(Animator a) {
            }

            public void onAnimationStart(Animator a) {
            }
        });
    }

    private void scheduleAutoAdvance() {
        if (pages.size() < 2)
            return;

        // Only one pending auto-advance can exist; any earlier one is cancelled so the hold time
        // restarts.
        handler.removeCallbacks(autoAdvanceRunnable);

        class AutoAdvanceTask implements Runnable {
            public void run() {
                autoAdvance();
            }
        }

        autoAdvanceRunnable = new AutoAdvanceTask();
        handler.postDelayed(autoAdvanceRunnable, sDefaultHoldTime);
    }

    /**
     * Sets dragOffset from the finger movement since touch down. Past the first or last page of a
     * non-circular carousel the drag is damped, or blocked when overscroll is disabled. With fewer
     * than two pages nothing moves.
     */
    private void handleMove(MotionEvent ev) {
        if (pages.size() < 2) {
            dragOffset = 0;
        } else if (!circular && ((currentIndex == 0 && ev.getX() - downX >= 0)
                || (currentIndex == pages.size() - 1 && ev.getX() - downX <= 0))) {
            if (overscrollEnabled) {
                // Resistance is computed in dp and converted back to pixels so the damping feels
                // the same at every screen density.
                dragOffset = density * applyResistance(Math.abs(ev.getX() - downX) / density);
                dragOffset *= (ev.getX() - downX > 0) ? 1 : -1;
            } else {
                dragOffset = 0;
            }
        } else {
            dragOffset = ev.getX() - downX;
        }

        applyTranslations();
    }

    /**
     * Asymptotic damping: the output approaches sDefaultResistance (30) and never exceeds it.
     * Example: a distance of 30 gives (1 - 1/1.95) * 30, about 14.6.
     */
    private float applyResistance(float distance) {
        double maxDistance = sDefaultResistance;
        return (float) ((1 - (1 / ((0.95 * distance) / maxDistance + 1))) * maxDistance);
    }

    private void setCurrentPage(int pageNumber) {
        currentIndex = pageNumber;
        // pageIndicator must be set before the first layout or reset, because it is dereferenced
        // here without a null check.
        pageIndicator.setCurrentPage(pageNumber);

        if (pageSwitchedListener != null)
            pageSwitchedListener.onPageSelected(pageNumber);
    }

    private void loadPages() {
        ArrayList<View> pageList = pageProvider.getPages();

        for (View page : pageList) {
            measurePage(page);
            // A hardware layer keeps the frequent translationX updates cheap during drags and
            // animations.
            page.setLayerType(LAYER_TYPE_HARDWARE, null);
            pages.add(page);
        }

        // Layout params are posted rather than set directly, because this runs from onLayout,
        // where requesting a new layout would be ineffective.
        postLayoutParams();
    }

    private void applyTranslations() {
        if (currentView != null)
            currentView.setTranslationX(currentOffset + dragOffset);

        if (nextView != null)
        {
            /* special case where we only have the current view and a first view. In these cases we need some magic */
            if (circular && pages.size() ==2 ) {

                /* we are in this special case, so if we have an offset greater then 0, it means we are animating to next, replace it with previous */
                if (dragOffset > 0)
                    nextView.setTranslationX(-pageWidth + dragOffset);
                else
                    nextView.setTranslationX(nextOffset + dragOffset);
            }
            else {
                nextView.setTranslationX(nextOffset + dragOffset);
            }
        }

        if (previousView != null)
            previousView.setTranslationX(previousOffset + dragOffset);

        updateIndicatorOffsets();
    }

    private float getVisibleFraction(View v) {
        if (pageWidth == 0)
            return 0;

        // Returns 1 when the view is centred and 0 when it is a full page away.
        return 1 - Math.abs(v.getTranslationX()) / pageWidth;
    }

    private void onTouchDown(MotionEvent ev) {
        dragging = true;
        downX = ev.getX();
        dragOffset = 0;

        if (scrollListener != null) {
            scrollListener.onScroll();
            scrollListener = null;
        }
    }

    private void animateToPrevious() {
        settleAnimator = ValueAnimator.ofFloat(dragOffset, pageWidth);
        settleAnimator.setDuration(sDefaultSwitchAnimationTime);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float dragPosition = (float) valueAnimator.getAnimatedValue();
                currentView.setTranslationX(dragPosition);

                if (previousView != null)
                    previousView.setTranslationX(dragPosition - pageWidth);

                /* special case where we need to ensure it gets set */
                if (circular && pages.size() ==2 ) {
                    // With two pages, previousView is null and the other page is held in nextView,
                    // so that view slides in from the left.
                    nextView.setTranslationX(dragPosition - pageWidth);
                }

                updateIndicatorOffsets();
            }
        });
        settleAnimator.start();
        settleAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator a) {
            }

            public void onAnimationEnd(Animator a) {
                shiftToPrevious();
            }

            public void onAnimationRepeat(Animator a) {
            }

            public void onAnimationStart(Animator a) {
            }
        });
    }

    private void animateToNext() {
        settleAnimator = ValueAnimator.ofFloat(dragOffset, -pageWidth);
        settleAnimator.setDuration(sDefaultSwitchAnimationTime);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float offset = pageWidth;
                float dragPosition = (float) valueAnimator.getAnimatedValue();
                currentView.setTranslationX(dragPosition);
                // nextView must be non-null here. settleAfterRelease and autoAdvance only lead
                // here when there is a next page or the carousel is circular.
                nextView.setTranslationX(dragPosition + offset);
                updateIndicatorOffsets();
            }
        });
        settleAnimator.start();
        settleAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator a) {
            }

            public void onAnimationEnd(Animator a) {
                shiftToNext();
            }

            public void onAnimationRepeat(Animator a) {
            }

            public void onAnimationStart(Animator a) {
            }
        });
    }

    private void animateBack() {
        settleAnimator = ValueAnimator.ofFloat(dragOffset, 0);
        settleAnimator.setDuration(sDefaultSwitchAnimationTime);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float dragPosition = (float) valueAnimator.getAnimatedValue();
                currentView.setTranslationX(dragPosition);

                if (previousView != null)
                    previousView.setTranslationX(dragPosition - pageWidth);

                if (nextView != null)
                    nextView.setTranslationX(dragPosition + pageWidth);

                updateIndicatorOffsets();
            }
        });
        settleAnimator.start();
        settleAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator a) {
            }

            public void onAnimationEnd(Animator a) {
                settleAnimator = null;
            }

            public void onAnimationRepeat(Animator a) {
            }

            public void onAnimationStart(Animator a) {
            }
        });
    }

    protected void measurePage(View v) {
        v.measure(
                MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        );

        // pageHeight only grows, so the carousel takes the height of its tallest page. onLayout
        // resets it to 0 when the width changes.
        if (v.getMeasuredHeight() > pageHeight)
            pageHeight = v.getMeasuredHeight();
    }

    protected void resetToPage(int pageNumber) {
        this.removeAllViews();
        pages.clear();

        setCurrentPage(0);
        handler.removeCallbacksAndMessages(null);
        loadPages();

        if (pages.size() == 0)
            return;

        // normalize the page number to fall inside of the pages we have available
        int normalizedPage = (pageNumber % pages.size() + pages.size()) % pages.size();

        // indices of the current, previous and next pages, wrapping around the ends
        int realCurrentIndex = normalizedPage;
        int realPageIndex = (normalizedPage - 1 + pages.size()) % pages.size();
        int realNextIndex = (normalizedPage + 1) % pages.size();

        // apply the current view and translation
        currentView = (View) pages.get(realCurrentIndex);
        addView(currentView);

        // apply the next view and translation
        if (realNextIndex != realCurrentIndex) {
            nextView = (View) pages.get(realNextIndex);
            nextOffset = pageWidth;
            addView(nextView);
            nextView.setTranslationX(pageWidth);
        }

        // apply the previous view and translation
        /*
         * The edge cases of this code change depending if this is circular or not.
         */
        if( realPageIndex != realNextIndex && (realPageIndex < realCurrentIndex || circular)) {

            previousView = (View) pages.get(realPageIndex);
            previousOffset = -pageWidth;
            addView(previousView);
            previousView.setTranslationX(-pageWidth);
        }

        setCurrentPage(realCurrentIndex);
        updateIndicatorOffsets();
    }

    protected void postLayoutParams() {
        final CarouselView finalView = this;
        getHandler().post(new Runnable() {
            public void run() {
                finalView.applyLayoutParams();
            }
        });
    }

    @Override
    public void onSample() {
        TouchSample.pruneOldSamples(touchHistory);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoPlay) {
            scheduleAutoAdvance();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (autoAnimator != null) {
            autoAnimator.end();
        }
        handler.removeCallbacks(autoAdvanceRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        /* If the width has changed, realign appropriately */
        if (this.getWidth() != pageWidth) {
            /* reset the page height since the width has changed */
            pageHeight = 0;
            pageWidth = this.getWidth();
            halfWidth = pageWidth / 2f;
            this.removeAllViews();
            pages.clear();

            setCurrentPage(0);
            handler.removeCallbacksAndMessages(null);
            loadPages();
            attachAdjacentPages();
            updateIndicatorOffsets();
            if (autoPlay) {
                scheduleAutoAdvance();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Touching stops the pending auto-advance; it is rescheduled on release.
            handler.removeCallbacks(autoAdvanceRunnable);
        }

        // ignore touches while a page animation is still running
        if (settleAnimator != null || autoAnimator != null) {
            return false;
        }

        Float vel = TouchSample.computeVelocity(ev, touchHistory, this, density);
        if (vel != null) {
            flingVelocity = vel.floatValue();
        }

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                handleMove(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is settled the same way as a release.
                handleMove(ev);
                dragging = false;
                settleAfterRelease();
                return true;
            case MotionEvent.ACTION_UP:
                dragging = false;
                settleAfterRelease();
                break;
        }

        // Only want to intercept touches if a swipe is happening; this allows the touch to fall through in all other
        // cases
        if (dragOffset != 0) {
            requestDisallowInterceptTouchEvent(true);
        } else {
            requestDisallowInterceptTouchEvent(false);
        }


        return true;
    }

    public void setOnPositionChangedListener(CarouselFieldView.PositionChangedListener aPositionChangedListener) {
        /* not used */
    }

    public void setOnScrollListener(CarouselFieldView.ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setPageIndicator(PageIndicatorView pageIndicator) {
        this.pageIndicator = pageIndicator;
    }

    public void setPageSwitchedListener(PageSwitchListener pageSwitchedListener) {
        this.pageSwitchedListener = pageSwitchedListener;
    }
}
