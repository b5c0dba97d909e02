// Stand-in for Azure Communication Services calling (not served by the registry): stream availability listener.
package sdk;

import com.azure.android.communication.calling.MediaStreamEvent;

public interface StreamAvailabilityListener {
    void onAvailabilityChanged(MediaStreamEvent event);
}
