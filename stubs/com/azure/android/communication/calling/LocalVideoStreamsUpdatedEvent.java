// Stand-in for Azure Communication Services calling (not served by the registry): local video streams changed.
package com.azure.android.communication.calling;

public final class LocalVideoStreamsUpdatedEvent {
    long handle;

    LocalVideoStreamsUpdatedEvent(long handle, boolean managed) {
        this.handle = handle;
        ProjectedObjectCache.add(this, handle);
    }
}
