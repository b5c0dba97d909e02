// Stand-in for Azure Communication Services calling (not served by the registry): binds a local stream to its renderer's preview surface.
package com.azure.android.communication.calling;

import android.graphics.SurfaceTexture;

final class SessionDurationTracker {
    private final Renderer renderer;
    private LocalVideoStream stream;
    private SurfaceTexture previewSurface;

    SessionDurationTracker(Renderer renderer) {
        this.renderer = renderer;
    }

    void bind(LocalVideoStream stream) {
        this.stream = stream;
    }

    void unbind(LocalVideoStream stream) {
        if (this.stream == stream) this.stream = null;
        previewSurface = null;
    }

    void setPreviewSurface(SurfaceTexture surfaceTexture) {
        previewSurface = surfaceTexture;
    }

    void clearPreviewSurface(SurfaceTexture surfaceTexture) {
        if (previewSurface == surfaceTexture) previewSurface = null;
    }
}
