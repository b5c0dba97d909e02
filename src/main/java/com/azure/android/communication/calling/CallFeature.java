/*
 * Abstract base wrapping a native call feature handle. The constructor adds a reference when
 * managed is false, and finalize releases one and zeroes the handle.
 */
package com.azure.android.communication.calling;

/**
 * Provides an interface to call features.
 */
public abstract class CallFeature {
    CallFeature(long handle, boolean managed) {
        this.handle = handle;
        if (!managed)
            NativeLibrary.sam_call_feature_addref(this.handle);
        ProjectedObjectCache.add(this, this.handle);
    }

    @Override
    protected void finalize() {
        StatusChecker.check(handle, NativeLibrary.sam_call_feature_release(handle));
        handle = 0;
    }
    long handle;
}
