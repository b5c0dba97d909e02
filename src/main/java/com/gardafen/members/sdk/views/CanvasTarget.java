/*
 * Three members: a lock test, the canvas to draw into, and an after-drawing hook.
 */
package com.gardafen.members.sdk.views;

import android.graphics.Canvas;

/**
 * A canvas that a ScreenBackgroundImageView draws into, while the target is not locked.
 */
public interface CanvasTarget {
    boolean isLocked();

    Canvas getCanvas();

    void onCanvasDrawn();
}
