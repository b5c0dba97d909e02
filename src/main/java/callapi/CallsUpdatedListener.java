// Stand-in for Azure Communication Services calling (not served by the registry): listener for call list changes.
package callapi;

import com.azure.android.communication.calling.CallsUpdatedEventArgs;

/**
 * Receives the event arguments each time the list of calls changes.
 */
public interface CallsUpdatedListener {
    void onCallsUpdated(CallsUpdatedEventArgs event);
}
