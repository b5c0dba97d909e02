// Stand-in for Azure Communication Services calling (not served by the registry): listener for incoming calls.
package callapi;

import com.azure.android.communication.calling.IncomingCall;

/**
 * Receives each incoming call as it arrives.
 */
public interface IncomingCallListener {
    void onIncomingCall(IncomingCall event);
}
