package location;

import android.os.IInterface;

import locationapi.LocationSettingsResult;

/**
 * Callback interface for the result of a location settings check.
 */
public interface SettingsCallbacks extends IInterface {
  void onSettingsResult(LocationSettingsResult result);
}
