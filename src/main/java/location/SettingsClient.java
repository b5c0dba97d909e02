/*
 * GoogleApi client bound to LocationServices.API for an Activity. checkLocationSettings wraps the
 * request in a SettingsRequestConsumer, builds a TaskApiCall with a fixed method key, submits it
 * through doWrite and returns the resulting Task.
 */
package location;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.common.api.GoogleApi;
import locationapi.LocationInterface;
import com.google.android.gms.location.LocationSettingsRequest;

public final class SettingsClient extends GoogleApi implements LocationInterface {
  public SettingsClient(Activity activity) {
    super(activity, LocationServices.API, Api.ApiOptions.NO_OPTIONS, GoogleApi.Settings.DEFAULT_SETTINGS);
  }

  @Override
  public final Task checkLocationSettings(LocationSettingsRequest settingsRequest) {
    return doWrite(com.google.android.gms.common.api.internal.TaskApiCall.builder().run(new SettingsRequestConsumer(settingsRequest)).setMethodKey(2426).build());
  }
}
