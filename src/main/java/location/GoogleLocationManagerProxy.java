/*
 * Client-side binder proxy for the remote location manager service. Each method takes a fresh
 * parcel from obtainParcel, writes its arguments in a fixed order and sends it under a numeric
 * transaction code. Calls without a result use transact. createClient and getLastLocation instead
 * use transactAndReadParcel, read the reply and recycle it. The order of the writes and the codes
 * must match what the receiving side reads, because parcel fields are read by position, not by
 * name.
 */
package location;

import android.app.PendingIntent;
import android.location.Location;
import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.location.LocationRequest;

import apicall.LocationCallbackBase;
import common.ProviderClient;
import locationapi.ClientKey;
import com.google.android.gms.location.LocationSettingsRequest;
import locationapi.RequestHolder;
import locationapi.SampleRequest;

public final class GoogleLocationManagerProxy extends BinderProxy implements LocationManagerService {
  GoogleLocationManagerProxy(IBinder binder) {
    super(binder, "com.google.android.gms.location.internal.IGoogleLocationManagerService");
  }

  @Override
  public final void requestLocationUpdates(RequestHolder requestHolder, PendingIntent callbackIntent, LocationCallbackParcel callbackParcel) {
    Parcel parcel = obtainParcel();
    ParcelHelper.writeParcelable(parcel, requestHolder);
    ParcelHelper.writeParcelable(parcel, callbackIntent);
    // Writing the callback as a strong interface sends its binder, which the service can later
    // call back through.
    ParcelHelper.writeStrongInterface(parcel, callbackParcel);
    transact(57, parcel);
  }

  @Override
  public final void updateLocationSettings(LocationUpdateRequest request) {
    Parcel parcel = obtainParcel();
    ParcelHelper.writeParcelable(parcel, request);
    transact(59, parcel);
  }

  @Override
  public final ProviderClient createClient(ClientKey clientKey, LocationStatusListener statusListener) {
    Parcel parcel = obtainParcel();
    ParcelHelper.writeParcelable(parcel, clientKey);
    ParcelHelper.writeStrongInterface(parcel, statusListener);
    Parcel result = transactAndReadParcel(87, parcel);
    // The reply carries a binder, which Stub.asInterface wraps as a ProviderClient. The reply is
    // recycled only after that read.
    ProviderClient client = ProviderClient.Stub.asInterface(result.readStrongBinder());
    result.recycle();
    return client;
  }

  @Override
  public final Location getLastLocation() {
    Parcel result = transactAndReadParcel(7, obtainParcel());
    // The Location is fully read through its CREATOR before the reply parcel is recycled.
    Location location = (Location) ParcelHelper.readParcelable(result, Location.CREATOR);
    result.recycle();
    return location;
  }

  @Override
  public final void checkLocationSettings(LocationSettingsRequest settingsRequest, SettingsCallbacks callback, String extra) {
    Parcel parcel = obtainParcel();
    ParcelHelper.writeParcelable(parcel, settingsRequest);
    ParcelHelper.writeStrongInterface(parcel, callback);
    // A null string always fills the third slot, whatever the extra argument holds.
    parcel.writeString(null);
    transact(63, parcel);
  }

  @Override
  public final void requestLocationUpdatesWithCallback(ClientListener clientListener, LocationRequest locationRequest, LocationCallbackBase callback) {
    Parcel parcel = obtainParcel();
    ParcelHelper.writeParcelable(parcel, clientListener);
    ParcelHelper.writeParcelable(parcel, locationRequest);
    ParcelHelper.writeStrongInterface(parcel, callback);
    transact(88, parcel);
  }

  @Override
  public final void requestLocationSample(SampleRequest sampleRequest, LocationStatusListener statusListener) {
    Parcel parcel = obtainParcel();
    ParcelHelper.writeParcelable(parcel, sampleRequest);
    ParcelHelper.writeStrongInterface(parcel, statusListener);
    transact(82, parcel);
  }

  @Override
  public final void removeLocationUpdates(ClientListener clientListener, LocationCallbackBase callback) {
    Parcel parcel = obtainParcel();
    ParcelHelper.writeParcelable(parcel, clientListener);
    ParcelHelper.writeStrongInterface(parcel, callback);
    transact(89, parcel);
  }
}
