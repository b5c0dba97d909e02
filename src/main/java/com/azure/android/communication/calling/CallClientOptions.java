package com.azure.android.communication.calling;

/**
 * Call client options that allows changing the default configuration of the call client.
 */
public final class CallClientOptions {
    static {
        // Loads the native libraries before this type makes native calls, even if CallClient was
        // never initialized.
        CallClient.loadNativeLibraries();
    }
    CallClientOptions(long handle, boolean managed) {
        this.handle = handle;
        if (!managed)
            NativeLibrary.sam_call_client_options_addref(this.handle);
        ProjectedObjectCache.add(this, this.handle);
    }

    @Override
    protected void finalize() {
        StatusChecker.check(handle, NativeLibrary.sam_call_client_options_release(handle));
        handle = 0;
    }
    long handle;
}
