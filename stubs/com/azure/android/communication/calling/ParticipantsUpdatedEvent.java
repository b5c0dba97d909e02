// Stand-in for Azure Communication Services calling (not served by the registry): remote participants added to or removed from a call.
package com.azure.android.communication.calling;

import java.util.ArrayList;
import java.util.List;

public final class ParticipantsUpdatedEvent {
    long handle;
    private final List<RemoteParticipant> added = new ArrayList<>();
    private final List<RemoteParticipant> removed = new ArrayList<>();

    ParticipantsUpdatedEvent(long handle, boolean managed) {
        this.handle = handle;
        ProjectedObjectCache.add(this, handle);
    }

    /**
     * Both lists stay empty here; the SDK fills them with the participants that joined or left.
     */
    public List<RemoteParticipant> getAddedParticipants() {
        return added;
    }

    public List<RemoteParticipant> getRemovedParticipants() {
        return removed;
    }
}
