package location;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

import api.ApiOptions;
import api.GoogleApiBase;
import locationapi.LocationInterface;
import locationapi.LocationSettingsRequest;

/**
 * An activity-bound client for the location API that checks location settings.
 */
public final class SettingsClient extends GoogleApiBase implements LocationInterface {
  public SettingsClient(Activity activity) {
    super(activity, LocationServices.API, ApiOptions.NoOptions.NO_OPTIONS, GoogleApiBase.Settings.DEFAULT_SETTINGS);
  }

  @Override
  public final Task checkLocationSettings(LocationSettingsRequest settingsRequest) {
    // The request is wrapped in a consumer and run as a write call on the connected client.
    return doWrite(com.google.android.gms.common.api.internal.h_2.a().b(new SettingsRequestConsumer(settingsRequest)).e(2426).a());
  }
}
