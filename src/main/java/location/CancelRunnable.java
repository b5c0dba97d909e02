/*
 * Runnable that calls cancel() on the held ProviderClient and ignores any RemoteException the
 * remote call throws, so a failed cancel ends silently.
 */
package location;

import android.os.RemoteException;

import common.ProviderClient;
import tasks.RemoteRunnable;

public final class CancelRunnable implements RemoteRunnable {
  public final ProviderClient client;

  public CancelRunnable(ProviderClient client) {
    this.client = client;
  }

  @Override
  public final void run() {
    ProviderClient client = this.client;
    int clientVersion = LocationServiceClient.clientVersion;
    try {
      client.cancel();
    } catch (RemoteException e) {}
  }
}
