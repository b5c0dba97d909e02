// Stand-in for Azure Communication Services calling (not served by the registry): options for creating a call agent.
package com.azure.android.communication.calling;

public final class CallAgentOptions {
    long handle;
    private String displayName;

    CallAgentOptions(long handle, boolean managed) {
        this.handle = handle;
        ProjectedObjectCache.add(this, handle);
    }

    public CallAgentOptions() {
    }

    public CallAgentOptions setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public String getDisplayName() {
        return displayName;
    }

    long getHandle() {
        return handle;
    }
}
