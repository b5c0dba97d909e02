/*
 * Off-screen canvas that a view paints into: lock, draw, then unlock and post with a size, plus a
 * ready callback and scale factor.
 */
package com.gardafen.members.sdk.utils;

import android.graphics.Canvas;

public interface TextureSurface {

    public interface TextureViewReadyListener {
        void onTextureViewReady();
    }

    float getScaleDown();

    boolean isFinished();

    Canvas lockCanvas();

    void setOnTextureViewReadyListener(TextureViewReadyListener listener);

    void unlockAndPost(int width, int height);
}
