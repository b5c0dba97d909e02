// Stand-in for Azure Communication Services calling (not served by the registry): listener for local video stream changes.
package callapi;

import com.azure.android.communication.calling.LocalVideoStreamsUpdatedEvent;

public interface LocalVideoStreamsListener {
    void onLocalVideoStreamsUpdated(LocalVideoStreamsUpdatedEvent event);
}
