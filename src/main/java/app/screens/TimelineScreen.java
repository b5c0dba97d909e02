/*
 * Draws a vertical connector line through the bullet rows of a timeline screen and fades it in as
 * the screen's entry animation advances. findTimelineViews picks the first and last bullet, and
 * computeMaxProgress records the latest start among the bullets' animation tags. updateProgress
 * sets the opacity by installing a draw callback on the container and then invalidating it, and
 * onScreenShown settles on full opacity.
 */
package app.screens;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.views.FormBulletView;

import java.util.HashMap;

import ai.DimenIds;

import app.screens2.BaseScreen;
import app.screens2.ScreenStackController;
import com.gardafen.members.sdk.views.DrawableLinearLayout;

import app.navigation.ScreenArgs;

public final class TimelineScreen extends BaseScreen {
    /**
     * Largest animation start seen so far; it starts at zero and only grows.
     */
    private float maxProgress;
    private Paint linePaint;
    private View firstView;
    private View lastView;
    /**
     * Reused for every bounds lookup, so drawing allocates no new rectangle.
     */
    private Rect tempRect;

    public TimelineScreen() {
        maxProgress = 0.0F;
        linePaint = new Paint();
        firstView = null;
        lastView = null;
        tempRect = new Rect();
    }

    private void drawConnector(Canvas canvas, float opacity) {
        // Opacity 0 to 1 maps to alpha 0 to 255; for example, 0.5 gives 128.
        int alpha = Math.round((float)255 * opacity);
        linePaint.setAlpha(alpha);

        Resources res = activity.getResources();
        // The x position is the center of the bullet column: half a bullet width plus the bullet
        // margin.
        float x = (float)res.getDimensionPixelSize(DimenIds.timelineBulletSize) / 2.0F
            + (float)res.getDimensionPixelSize(DimenIds.timelineBulletMargin);

        // calculate line start/end y-coordinates, and reuse
        // the container bounds
        container.getGlobalVisibleRect(tempRect);
        float minY = (float)tempRect.top;

        float y0 = 0.0F;
        float y1 = 0.0F;

        // Bullet centers are measured from the container's visible top, and the scroll offset is
        // added back because visible bounds move with scrolling while the canvas does not. For
        // example, top 200, bullet center 260 and scrollY 100 give y0 160. With no bullets, both
        // ends stay 0 and the line has no length.
        if (firstView != null) {
            firstView.getGlobalVisibleRect(tempRect);
            y0 = (float)tempRect.centerY() - minY;
        }

        if (lastView != null) {
            lastView.getGlobalVisibleRect(tempRect);
            y1 = (float)tempRect.centerY() - minY;
        }

        if (scrollView != null) {
            y0 += (float)scrollView.getScrollY();
            y1 += (float)scrollView.getScrollY();
        }

        canvas.drawLine(x, y0, x, y1, linePaint);
    }

    private void drawConnectorStart(Canvas canvas) {
        drawConnector(canvas, 0.0F);
    }

    private void drawConnectorProgress(float progress, Canvas canvas) {
        drawConnector(canvas, 1.0F - progress);
    }

    private void drawConnectorEnd(Canvas canvas) {
        drawConnector(canvas, 1.0F);
    }

    @Override
    public void findTimelineViews() {
        for (int i = 0; i < container.getChildCount(); ++i) {
            View view = container.getChildAt(i);
            if (view instanceof FormBulletView) {
                // firstView is set once and kept across later calls, while lastView ends on the
                // final bullet child.
                if (firstView == null) {
                    firstView = view;
                }
                lastView = view;
            }
        }
    }

    @Override
    public void updateProgress(float progress) {
        float t;
        // Before the latest bullet start, the line is drawn fully transparent. After it, t falls
        // from 1 at maxProgress to 0 at 100, so opacity rises; for example, maxProgress 40 and
        // progress 70 give t 0.5 and alpha 128.
        if (progress < maxProgress) {
            ((DrawableLinearLayout) container).drawListener = canvas -> drawConnectorStart(canvas);
        } else {
            t = (100.0F - progress) / (100.0F - maxProgress);
            ((DrawableLinearLayout) container).drawListener = canvas -> drawConnectorProgress(t, canvas);
        }
        container.invalidate();
    }

    @Override
    public void onScreenShown(ScreenArgs args, HashMap options) {
        ((DrawableLinearLayout) container).drawListener = canvas -> drawConnectorEnd(canvas);
        container.invalidate();
    }

    @Override
    public void computeMaxProgress() {
        for (int i = 0; i < container.getChildCount(); ++i) {
            View view = container.getChildAt(i);
            if (view instanceof FormBulletView) {
                Object tag = view.getTag();
                if (tag instanceof ScreenStackController.AnimTag) {
                    float progress = ((ScreenStackController.AnimTag)tag).start;
                    if (progress > maxProgress) {
                        maxProgress = progress;
                    }
                }
            }
        }
    }

    @Override
    public void onScreenSet(Screen screen) {
        super.onScreenSet(screen);
        // Enables the container's own drawing, which view groups skip by default.
        container.setWillNotDraw(false);
        linePaint.setColor(11516871);
        linePaint.setStyle(Paint.Style.STROKE);
        // The stroke width is 2.5 density-independent pixels converted to pixels.
        linePaint.setStrokeWidth((float)2.5F * activity.getResources().getDisplayMetrics().density);
        linePaint.setAntiAlias(true);
    }
}
