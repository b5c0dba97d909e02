/*
 * Wraps a native start call options handle. Native libraries load on class initialization, a
 * reference is added when managed is false, and finalize releases one and zeroes the handle.
 */
package com.azure.android.communication.calling;

/**
 * Options for starting call
 */
public final class StartCallOptions {
    static {
        CallClient.loadNativeLibraries();
    }
    StartCallOptions(long handle, boolean managed) {
        this.handle = handle;
        if (!managed)
            NativeLibrary.sam_start_call_options_addref(this.handle);
        ProjectedObjectCache.add(this, this.handle);
    }

    @Override
    protected void finalize() {
        StatusChecker.check(handle, NativeLibrary.sam_start_call_options_release(handle));
        handle = 0;
    }
    long handle;
}
