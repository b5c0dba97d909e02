/*
 * Listener that completes a TaskCompletionSource with the last location of the result it receives.
 * It then calls requestLocation on the client with a key named GetCurrentLocation for itself and
 * the flag false.
 */
package location;

import android.os.RemoteException;

import com.google.android.gms.location.LocationResult;

import com.google.android.gms.tasks.TaskCompletionSource;

final class LocationResultCallback extends locationapi.LocationResultListener {
  final LocationServiceClient client;
  final TaskCompletionSource callback;

  LocationResultCallback(LocationServiceClient client, TaskCompletionSource callback) {
    this.client = client;
    this.callback = callback;
  }

  @Override
  public final void onLocationResult(LocationResult result) {
    // The result is set before the follow-up call, so a RemoteException there still leaves the
    // task completed.
    callback.setResult(result.getLastLocation());
    try {
      com.google.android.gms.common.api.internal.ListenerHolder.ListenerKey key = com.google.android.gms.common.api.internal.ListenerHolders.createListenerKey(this, "GetCurrentLocation");
      client.requestLocation(key, false, new TaskCompletionSource());
    } catch (RemoteException e) {}
  }
}
