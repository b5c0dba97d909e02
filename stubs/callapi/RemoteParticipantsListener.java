// Stand-in for Azure Communication Services calling (not served by the registry): listener for participant changes.
package callapi;

import com.azure.android.communication.calling.ParticipantsUpdatedEvent;

public interface RemoteParticipantsListener {
    void onParticipantsUpdated(ParticipantsUpdatedEvent event);
}
