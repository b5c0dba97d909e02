// Stand-in for Azure Communication Services calling (not served by the registry): locates the call to join.
package com.azure.android.communication.calling;

public abstract class CallLocator {
    long handle;

    CallLocator(long handle, boolean managed) {
        this.handle = handle;
        ProjectedObjectCache.add(this, handle);
    }

    long getHandle() {
        return handle;
    }
}
