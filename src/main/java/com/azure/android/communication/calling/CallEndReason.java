/*
 * Wraps a native call end reason handle. It adds a reference when managed is false, and finalize
 * releases one and zeroes the handle.
 */
package com.azure.android.communication.calling;

public final class CallEndReason {
    CallEndReason(long handle, boolean managed) {
        this.handle = handle;
        if (!managed)
            NativeLibrary.sam_call_end_reason_addref(this.handle);
        ProjectedObjectCache.add(this, this.handle);
    }

    @Override
    protected void finalize() {
        StatusChecker.check(handle, NativeLibrary.sam_call_end_reason_release(handle));
        handle = 0;
    }
    long handle;
}
