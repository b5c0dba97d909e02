/*
 * Binder callback interface that receives a LocationSettingsResult.
 */
package location;

import android.os.IInterface;

import com.google.android.gms.location.LocationSettingsResult;

public interface SettingsCallbacks extends IInterface {
  void onSettingsResult(LocationSettingsResult result);
}
