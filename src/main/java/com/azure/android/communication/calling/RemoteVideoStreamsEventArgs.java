/*
 * Wraps a native remote video streams event args handle. It adds a reference when managed is
 * false, and finalize releases one and zeroes the handle.
 */
package com.azure.android.communication.calling;

public final class RemoteVideoStreamsEventArgs {
    RemoteVideoStreamsEventArgs(long handle, boolean managed) {
        this.handle = handle;
        if (!managed)
            NativeLibrary.sam_remote_video_streams_event_args_addref(this.handle);
        ProjectedObjectCache.add(this, this.handle);
    }

    @Override
    protected void finalize() {
        StatusChecker.check(handle, NativeLibrary.sam_remote_video_streams_event_args_release(handle));
        handle = 0;
    }
    long handle;
}
