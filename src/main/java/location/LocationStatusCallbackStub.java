/*
 * Receiving side of a status callback. Transaction 1 reads a Status and then a Location, checks
 * that no data is left, and passes both to onLocationStatus, which a subclass supplies. Any other
 * code returns false, marking it unhandled.
 */
package location;

import android.location.Location;
import android.os.Parcel;

import com.google.android.gms.common.api.Status;

public abstract class LocationStatusCallbackStub extends BinderStub implements LocationStatusListener {
  public LocationStatusCallbackStub() {
    super("com.google.android.gms.location.internal.ILocationStatusCallback");
  }

  @Override
  protected final boolean dispatchTransaction(int transactionCode, Parcel parcel, Parcel reply, int flags) {
    if (transactionCode == 1) {
      Status status = (Status) ParcelHelper.readParcelable(parcel, Status.CREATOR);
      Location location = (Location) ParcelHelper.readParcelable(parcel, Location.CREATOR);
      ParcelHelper.enforceNoDataAvail(parcel);
      onLocationStatus(status, location);
      return true;
    }
    return false;
  }
}
