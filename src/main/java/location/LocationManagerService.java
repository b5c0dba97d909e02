/*
 * Binder interface to the remote location manager. It covers settings checks and updates,
 * last-location reads, creating a ProviderClient, single samples, and starting or stopping updates
 * by PendingIntent or by callback. GoogleLocationManagerProxy implements it by marshalling each
 * call into a parcel.
 */
package location;

import android.app.PendingIntent;
import android.location.Location;
import android.os.IInterface;

import com.google.android.gms.location.LocationRequest;

import apicall.LocationCallbackBase;
import common.ProviderClient;
import locationapi.ClientKey;
import com.google.android.gms.location.LocationSettingsRequest;
import locationapi.RequestHolder;
import locationapi.SampleRequest;

public interface LocationManagerService extends IInterface {
    void checkLocationSettings(LocationSettingsRequest locationSettingsRequest, SettingsCallbacks settingsCallbacks, String str);

    ProviderClient createClient(ClientKey clientKey, LocationStatusListener locationStatusListener);

    Location getLastLocation();

    void removeLocationUpdates(ClientListener clientListener, LocationCallbackBase locationCallbackBase);

    void requestLocationSample(SampleRequest sampleRequest, LocationStatusListener locationStatusListener);

    void requestLocationUpdates(RequestHolder requestHolder, PendingIntent pendingIntent, LocationCallbackParcel locationCallbackParcel);

    void requestLocationUpdatesWithCallback(ClientListener clientListener, LocationRequest locationRequest, LocationCallbackBase locationCallbackBase);

    void updateLocationSettings(LocationUpdateRequest locationUpdateRequest);
}
