/*
 * Remote call that casts its client to LocationServiceClient and rejects a null settings request.
 * It then calls checkLocationSettings on the bound LocationManagerService with a
 * CompletionCallback that wraps the given task source.
 */
package location;

import com.google.android.gms.common.api.internal.RemoteCall;
import common.ApiClient;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class SettingsRequestConsumer implements RemoteCall {
  public final LocationSettingsRequest request;

  public SettingsRequestConsumer(LocationSettingsRequest request) {
    this.request = request;
  }

  @Override
  public final void accept(Object apiClient, Object taskSource) {
    LocationSettingsRequest request = this.request;
    // Throws ClassCastException if the api client is not a LocationServiceClient.
    ApiClient client = (LocationServiceClient) apiClient;
    TaskCompletionSource completionSource = (TaskCompletionSource) taskSource;
    // A null request fails here with IllegalArgumentException, before any binder call is made.
    Preconditions.checkArgument(request != null, "locationSettingsRequest can't be null");
    ((LocationManagerService) client.getService()).checkLocationSettings(request, new CompletionCallback(completionSource), null);
  }
}
