// Stand-in for Azure Communication Services calling (not served by the registry): audio options of a call.
package com.azure.android.communication.calling;

public final class AudioOptions {
    long handle;
    private boolean muted;

    AudioOptions(long handle, boolean managed) {
        this.handle = handle;
        ProjectedObjectCache.add(this, handle);
    }

    public AudioOptions() {
    }

    public AudioOptions setMuted(boolean muted) {
        this.muted = muted;
        return this;
    }

    public boolean isMuted() {
        return muted;
    }
}
