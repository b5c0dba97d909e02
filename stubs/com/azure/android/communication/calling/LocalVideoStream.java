// Stand-in for Azure Communication Services calling (not served by the registry): the local camera stream.
package com.azure.android.communication.calling;

import android.content.Context;
import java.util.concurrent.atomic.AtomicLong;
import java8.util.concurrent.CompletableFuture;
import sdk.CameraType;

public final class LocalVideoStream {
    private static final AtomicLong ids = new AtomicLong();
    long handle;
    private VideoDeviceInfo source;

    LocalVideoStream(long handle, boolean managed) {
        this.handle = handle;
        ProjectedObjectCache.add(this, handle);
    }

    public LocalVideoStream(VideoDeviceInfo source, Context context) {
        this(ids.incrementAndGet(), false);
        this.source = source;
    }

    long getHandle() {
        return handle;
    }

    public VideoDeviceInfo getSource() {
        return source;
    }

    /**
     * Only stores the source and completes at once; the SDK completes the future after the camera
     * has switched.
     */
    public CompletableFuture<Void> switchSource(VideoDeviceInfo source) {
        this.source = source;
        return CompletableFuture.completedFuture(null);
    }

    /**
     * Always false here, unlike the SDK, which reports true while the stream is being sent in a
     * call.
     */
    public boolean isSending() {
        return false;
    }

    CameraInfo getCameraInfo() {
        return new CameraInfo(source);
    }

    static final class CameraInfo {
        private final VideoDeviceInfo source;

        CameraInfo(VideoDeviceInfo source) {
            this.source = source;
        }

        CameraType getCamera() {
            if (source == null) return CameraType.UNKNOWN;
            switch (source.getCameraFacing()) {
                case FRONT: return CameraType.FRONT;
                case BACK: return CameraType.BACK;
                default: return CameraType.UNKNOWN;
            }
        }
    }
}
