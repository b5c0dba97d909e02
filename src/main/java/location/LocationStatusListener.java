/*
 * Binder callback interface that receives a Status together with a Location.
 */
package location;

import android.location.Location;
import android.os.IInterface;

import com.google.android.gms.common.api.Status;

public interface LocationStatusListener extends IInterface {
  void onLocationStatus(Status status, Location location);
}
