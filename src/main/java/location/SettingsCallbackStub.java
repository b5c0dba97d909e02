/*
 * Receiving side of the settings callback. Transaction 1 reads one LocationSettingsResult, checks
 * that no data is left, and hands it to a subclass's onSettingsResult. Any other code returns
 * false as unhandled.
 */
package location;

import android.os.Parcel;

import com.google.android.gms.location.LocationSettingsResult;

public abstract class SettingsCallbackStub extends BinderStub implements SettingsCallbacks {
  public SettingsCallbackStub() {
    super("com.google.android.gms.location.internal.ISettingsCallbacks");
  }

  @Override
  protected final boolean dispatchTransaction(int transactionCode, Parcel parcel, Parcel reply, int flags) {
    if (transactionCode == 1) {
      LocationSettingsResult result = (LocationSettingsResult) ParcelHelper.readParcelable(parcel, LocationSettingsResult.CREATOR);
      ParcelHelper.enforceNoDataAvail(parcel);
      onSettingsResult(result);
      return true;
    }
    return false;
  }
}
