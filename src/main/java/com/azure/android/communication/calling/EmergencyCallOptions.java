/*
 * Wraps a native emergency call options handle. Native libraries load on class initialization, a
 * reference is added when managed is false, and finalize releases one and zeroes the handle.
 */
package com.azure.android.communication.calling;

/**
 * Options for starting an emergency call.
 */
public final class EmergencyCallOptions {
    static {
        CallClient.loadNativeLibraries();
    }

    EmergencyCallOptions(long handle, boolean managed) {
        this.handle = handle;
        if (!managed)
            NativeLibrary.sam_emergency_call_options_addref(this.handle);
        ProjectedObjectCache.add(this, this.handle);
    }

    @Override
    protected void finalize() {
        StatusChecker.check(handle, NativeLibrary.sam_emergency_call_options_release(handle));
        handle = 0;
    }
    long handle;
}
