/*
 * Mirrors this layout's on-screen rendering into an off-screen TextureSurface. When the surface
 * reports it is ready, a posted task sets textureReady and invalidates the view. The next draw
 * paints the view normally, then paints it again into the surface's locked canvas, scaled to that
 * canvas, and posts it. Each ready signal gives at most one copy, because the flag is cleared
 * after the attempt.
 */
package com.gardafen.members.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public final class ContentRelativeLayout extends RelativeLayout {

    private Activity activity;
    private TextureSurface surface;

    public boolean textureReady;

    public ContentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // ViewGroups skip their own drawing by default, so clearing this flag is what makes the
        // overridden draw below run at all.
        setWillNotDraw(false);
    }

    public void attachSurface(TextureSurface surface, Activity activity) {
        this.surface = surface;
        this.activity = activity;

        surface.setOnTextureViewReadyListener(
                new TextureSurface.TextureViewReadyListener() {
                    @Override
                    public void onTextureViewReady() {
                        // With no handler, because the view is not attached, the ready signal is
                        // dropped and no copy is made until the surface signals again.
                        if (ContentRelativeLayout.this.getHandler() != null) {
                            ContentRelativeLayout.this.getHandler().post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // The flag is set on the handler's thread, the same
                                            // one draw runs on, so draw reads it without racing
                                            // the listener's caller.
                                            textureReady = true;
                                            invalidate();
                                        }
                                    }
                            );
                        }
                    }
                }
        );
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);

        if (activity != null && textureReady) {
            if (surface != null && !surface.isFinished()) {
                Canvas canvas = surface.lockCanvas();
                if (canvas != null) {
                    // The height ratio fits the view into the surface, divided again by the
                    // surface's scale-down: canvas 540 high, view 1080, scale-down 2 gives 0.5 / 2
                    // = 0.25.
                    float scale = (float) canvas.getHeight() / c.getHeight();
                    scale /= surface.getScaleDown();

                    if (scale != 1.0F) {
                        canvas.scale(scale, scale);
                    }
                    canvas.drawColor(0xFFffffff);
                    super.draw(canvas);

                    // The posted size is the view size times the same scale, rounded up: 1080 ×
                    // 0.25 = 270.
                    surface.unlockAndPost(
                            (int) Math.ceil(c.getWidth() * scale),
                            (int) Math.ceil(c.getHeight() * scale)
                    );
                }

                // Cleared even when lockCanvas returned null, so a fresh ready signal is needed
                // before another copy is tried.
                textureReady = false;
            }
        }
    }
}
