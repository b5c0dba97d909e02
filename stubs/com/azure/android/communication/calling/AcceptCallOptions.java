// Stand-in for Azure Communication Services calling (not served by the registry): options for accepting a call.
package com.azure.android.communication.calling;

public final class AcceptCallOptions {
    long handle;

    AcceptCallOptions(long handle, boolean managed) {
        this.handle = handle;
        ProjectedObjectCache.add(this, handle);
    }
}
