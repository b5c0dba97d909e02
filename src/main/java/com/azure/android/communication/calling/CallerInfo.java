/*
 * Wraps a native caller info handle. It adds a reference when managed is false, and finalize
 * releases one and zeroes the handle.
 */
package com.azure.android.communication.calling;

public final class CallerInfo {
    CallerInfo(long handle, boolean managed) {
        this.handle = handle;
        if (!managed)
            NativeLibrary.sam_caller_info_addref(this.handle);
        ProjectedObjectCache.add(this, this.handle);
    }

    @Override
    protected void finalize() {
        StatusChecker.check(handle, NativeLibrary.sam_caller_info_release(handle));
        handle = 0;
    }
    long handle;
}
