/*
 * Wraps a native call diagnostics options handle. Native libraries load on class initialization,
 * the constructor adds a reference only when managed is false, and finalize releases one and
 * zeroes the handle.
 */
package com.azure.android.communication.calling;

/**
 * Options for call diagnostics.
 */
public final class CallDiagnosticsOptions {
    static {
        CallClient.loadNativeLibraries();
    }
    CallDiagnosticsOptions(long handle, boolean managed) {
        this.handle = handle;
        if (!managed)
            NativeLibrary.sam_call_diagnostics_options_addref(this.handle);
        ProjectedObjectCache.add(this, this.handle);
    }

    @Override
    protected void finalize() {
        StatusChecker.check(handle, NativeLibrary.sam_call_diagnostics_options_release(handle));
        handle = 0;
    }
    long handle;
}
