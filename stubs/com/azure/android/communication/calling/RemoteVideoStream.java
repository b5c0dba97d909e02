// Stand-in for Azure Communication Services calling (not served by the registry): a remote participant's video stream.
package com.azure.android.communication.calling;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import sdk.StreamAvailabilityListener;

public final class RemoteVideoStream {
    long handle;
    private boolean available;
    private final List<StreamAvailabilityListener> availabilityListeners = new CopyOnWriteArrayList<>();

    RemoteVideoStream(long handle, boolean managed, boolean restoreListeners) {
        this.handle = handle;
        ProjectedObjectCache.add(this, handle);
    }

    /**
     * Nothing sets this flag, so it is always false; in the SDK it follows whether the remote
     * video is on.
     */
    public boolean isAvailable() {
        return available;
    }

    long getStreamInfo() {
        return handle;
    }

    void addAvailabilityListener(StreamAvailabilityListener listener) {
        availabilityListeners.add(listener);
    }

    void removeAvailabilityListener(StreamAvailabilityListener listener) {
        availabilityListeners.remove(listener);
    }
}
