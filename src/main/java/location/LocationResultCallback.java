package location;

import android.os.RemoteException;

import com.google.android.gms.location.LocationResult;

import tasks.TaskCompletionSource;

/**
 * Completes the task with the first result, then calls requestLocation again with false and a key
 * tagged "GetCurrentLocation".
 */
final class LocationResultCallback extends locationapi.LocationResultListener {
  final LocationServiceClient client;
  final TaskCompletionSource callback;

  LocationResultCallback(LocationServiceClient client, TaskCompletionSource callback) {
    this.client = client;
    this.callback = callback;
  }

  @Override
  public final void onLocationResult(LocationResult result) {
    callback.setResult(result.a0());
    try {
      com.google.android.gms.common.api.internal.d_2.a_2 key = com.google.android.gms.common.api.internal.e_2.c(this, "GetCurrentLocation");
      client.requestLocation(key, false, new TaskCompletionSource());
    } catch (RemoteException e) {}
  }
}
