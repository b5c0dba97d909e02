// Stand-in for Azure Communication Services calling (not served by the registry): a remote participant of a call.
package com.azure.android.communication.calling;

public final class RemoteParticipant {
    long handle;

    RemoteParticipant(long handle, boolean managed, boolean restoreListeners) {
        this.handle = handle;
        ProjectedObjectCache.add(this, handle);
    }

    public String getIdentifier() {
        return Long.toString(handle);
    }

    /**
     * Name, muting and speaking state are fixed here and do not reflect the participant.
     */
    public String getDisplayName() {
        return "";
    }

    public boolean isMuted() {
        return false;
    }

    public boolean isSpeaking() {
        return false;
    }
}
