// Stand-in for Azure Communication Services calling (not served by the registry): listener for a property change.
package callapi;

import com.azure.android.communication.calling.PropertyChangedEventArgs;

/**
 * Receives the event arguments each time a property changes.
 */
public interface StateChangedListener {
    void onStateChanged(PropertyChangedEventArgs event);
}
