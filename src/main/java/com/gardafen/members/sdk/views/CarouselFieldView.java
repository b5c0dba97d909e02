/*
 * Vertical form field that hosts a swipeable page carousel above a page indicator. Subclasses
 * supply the pages through createPages and must call setUpCarousel with the page count. Only that
 * call creates the carousel and indicator, so the listener setters and removeCarousel depend on it
 * having run with a nonzero count. The indicator drives the carousel for accessibility navigation,
 * and the carousel is handed the indicator once both are built.
 */
package com.gardafen.members.sdk.views;

import resources.DimenIds;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gardafen.members.sdk.data.Field;

import java.util.ArrayList;

import app.ui.ColorUtils2;
import app.ui.FieldUtilsKt;
import app.ui.FieldView;

public abstract class CarouselFieldView extends LinearLayout implements FieldView {
    private Field field;
    protected Activity activity;
    protected CarouselView carousel;
    private PageIndicatorView indicator;

    public CarouselFieldView(Activity context, Field field) {
        super(context);
        this.activity = context;
        this.field = field;
        // Registers this view as the field's view, so code holding the Field can reach it.
        field.view = this;

        setOrientation(VERTICAL);

        float density = getResources().getDisplayMetrics().density;

        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Padding is in dp and is scaled by screen density, while topMargin is added unscaled; a
        // left padding of 8 at density 2.5 gives 20 pixels.
        params.setMargins(
                Math.round(field.padding.left * density),
                Math.round(field.padding.top * density) + field.topMargin,
                Math.round(field.padding.right * density),
                Math.round(field.padding.bottom * density)
        );


        setLayoutParams(params);
    }

    @Override
    public String getFieldValue() {
        // Carousel fields carry no input value.
        return null;
    }

    public void setOnPositionChangedListener(PositionChangedListener onPositionChangedListener) {
        this.carousel.setOnPositionChangedListener(onPositionChangedListener);
    }

    public void setOnScrollListener(ScrollListener scrollListener) {
        this.carousel.setOnScrollListener(scrollListener);
    }

    public void setPageSwitchedListener(CarouselView.PageSwitchListener pageSwitchedListener) {
        this.carousel.setPageSwitchedListener(pageSwitchedListener);
    }

    @Override
    public void setFieldValue(Object _value) {
        // not needed
    }

    /**
     * Interface definition for a callback to be invoked when the position has changed.
     */
    public interface PositionChangedListener {
    }

    /**
     * Interface definition for a callback to be invoked on scrolling.
     */
    public interface ScrollListener {
        void onScroll();
    }

    private void scrollToPage(int page) {
        carousel.resetToPage(page);
    }

    @Override
    public void reset() {

    }


    public void removeCarousel() {
        removeView(carousel);
        removeView(indicator);
    }

    @Override
    public Field getField() {
        return field;
    }

    @Override
    public int getBottomMargin() {
        return 0;
    }

    /**
     * Subclasses implemented to create pages
     */
    abstract ArrayList createPages();

    /**
     * Does nothing for zero pages, which leaves carousel null. The auto-scroll option is passed
     * for both boolean flags of CarouselView, and pages are built lazily through the lambda that
     * calls createPages.
     */
    void setUpCarousel(int number) {
        if (number == 0) return;
        boolean autoScroll = field.params.contains("TDFieldOptionAutoScroll");
        carousel = new CarouselView(activity, autoScroll, autoScroll, () -> {
            return createPages();
        });

        addView(carousel);

        indicator = new PageIndicatorView(activity);
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = activity.getResources().getDimensionPixelSize(DimenIds.indicatorTopMargin);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        indicator.setLayoutParams(params);
        // Accessibility actions on the indicator move the carousel straight to the chosen page.
        indicator.setAccessibilityEventListener(position -> {
            scrollToPage(position);
        });
        indicator.setLabel(FieldUtilsKt.getAccessibilityLabelOrName(field));

        indicator.setPagesCount(number);
        addView(indicator);
        carousel.setPageIndicator(indicator);

        // With a single page there is nothing to switch, so the indicator is removed from layout.
        if (number < 2) {
            indicator.setVisibility(GONE);
        }

        // Dots keep their own color when the field color is empty or is white in any letter case.
        if (!field.color.isEmpty() && !field.color.equalsIgnoreCase("white")) {
            indicator.setDotColor(ColorUtils2.parseColor(activity, field.color));
        }

    }


    /**
     * Holds a page's visible text, spoken description and position; a null text or description
     * becomes an empty string.
     */
    public class PageLabel {
        CharSequence text;
        CharSequence contentDescription;
        int index;

        PageLabel(CharSequence t, CharSequence cDesc, int idx) {
            this.text = t == null ? "" : t;
            this.contentDescription = cDesc == null ? "" : cDesc;
            this.index = idx;
        }
    }
}
