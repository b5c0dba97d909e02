/*
 * Runnable that asks the held LocationServiceClient to requestLocation for the held listener key,
 * with the flag true. A RemoteException from that call is swallowed.
 */
package location;

import android.os.RemoteException;

import tasks.RemoteRunnable;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class ConnectRunnable implements RemoteRunnable {
  public final LocationServiceClient client;
  public final com.google.android.gms.common.api.internal.ListenerHolder.ListenerKey callback;

  public ConnectRunnable(LocationServiceClient client, com.google.android.gms.common.api.internal.ListenerHolder.ListenerKey callback) {
    this.client = client;
    this.callback = callback;
  }

  @Override
  public final void run() {
    LocationServiceClient client = this.client;
    com.google.android.gms.common.api.internal.ListenerHolder.ListenerKey callback = this.callback;
    try {
      // The new TaskCompletionSource is not stored, so the caller of run gets no completion signal
      // from this call.
      client.requestLocation(callback, true, new TaskCompletionSource());
    } catch (RemoteException e) {}
  }
}
