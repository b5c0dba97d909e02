/*
 * Java wrapper around a native video device handle. The constructor stores the handle, adds a
 * native reference only for unmanaged handles, and registers the wrapper in ProjectedObjectCache
 * under that handle. getCameraFacing has the native library fill an out-parameter and passes the
 * returned status and the handle to StatusChecker before it casts the value. finalize releases the
 * handle the same way and then sets it to 0.
 */
package com.azure.android.communication.calling;

import api.CameraFacing;

/**
 * Wraps a native video device handle. When unmanaged, the constructor adds a reference that
 * finalize releases.
 */
public final class VideoDeviceInfo {
    VideoDeviceInfo(long handle, boolean managed) {
        this.handle = handle;
        if (!managed)
            NativeLibrary.sam_video_device_info_addref(this.handle);
        ProjectedObjectCache.add(this, this.handle);
    }

    /**
     * The native call fills out, and the cast expects a CameraFacing value there.
     */
    public CameraFacing getCameraFacing() {
        Out<CameraFacing> out = new Out<>();
        StatusChecker.check(handle, NativeLibrary.sam_video_device_info_get_camera_facing(handle, out));
        return (CameraFacing) out.value;
    }
    long getHandle() { return this.handle; }
    @Override
    protected void finalize() {
        StatusChecker.check(handle, NativeLibrary.sam_video_device_info_release(handle));
        handle = 0;
    }
    long handle;
}
