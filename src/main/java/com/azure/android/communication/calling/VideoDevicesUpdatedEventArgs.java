/*
 * Wraps a native video devices updated event args handle. It adds a reference when managed is
 * false, and finalize releases one and zeroes the handle.
 */
package com.azure.android.communication.calling;

/**
 * VideoDevices updated event args
 */
public final class VideoDevicesUpdatedEventArgs {
    VideoDevicesUpdatedEventArgs(long handle, boolean managed) {
        this.handle = handle;
        if (!managed)
            NativeLibrary.sam_video_devices_updated_event_args_addref(this.handle);
        ProjectedObjectCache.add(this, this.handle);
    }

    @Override
    protected void finalize() {
        StatusChecker.check(handle, NativeLibrary.sam_video_devices_updated_event_args_release(handle));
        handle = 0;
    }
    long handle;
}
