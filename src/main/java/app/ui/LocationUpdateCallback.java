/*
 * Receives the live updates started by requestLocationAsync and handles the first usable fix once.
 * On such a fix it cancels the helper's pending timeout, stores the fix in the helper, unregisters
 * itself, saves the location and notifies the presenter before running successAction. A null or
 * empty result runs fallbackAction and leaves the registration and timer in place.
 */
package app.ui;

import android.location.Location;

import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;

import app.screens2.BaseScreen;
import com.gardafen.members.sdk.SdkCore;

class LocationUpdateCallback extends LocationCallback {

    /**
     * requestLocationAsync passes the same helper as both outer and owner; outer supplies the
     * handler and activity, and owner receives the fix.
     */
    final LocationPermissionHelper outer;
    final long startTimeMillis;
    /**
     * The timeout runnable given to requestLocationAsync; it also runs here on an empty result.
     */
    final Runnable fallbackAction;
    final LocationPermissionHelper owner;
    final BaseScreen presenter;
    final Runnable successAction;

    LocationUpdateCallback(LocationPermissionHelper outer, long startTimeMillis, Runnable fallbackAction, LocationPermissionHelper owner, BaseScreen presenter, Runnable successAction) {
        this.outer = outer;
        this.startTimeMillis = startTimeMillis;
        this.fallbackAction = fallbackAction;
        this.owner = owner;
        this.presenter = presenter;
        this.successAction = successAction;
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {

        // Tracking is re-enabled on every result, including empty ones.
        SdkCore.trackingEnabled = true;

        Logger2.logInfo(this, " time: " + (System.currentTimeMillis() - startTimeMillis) + " millis, locationResult: " + locationResult);

        if (locationResult == null || locationResult.getLocations().size() == 0) {
            fallbackAction.run();
            return;
        }

        final Location l = locationResult.getLocations().get(0);

        if (l == null) {
            fallbackAction.run();
            return;
        }

        // Passing null removes every pending runnable on the helper's handler, including the 5000
        // ms timeout.
        LocationPermissionHelper.getHandler(outer).removeCallbacksAndMessages(null);
        LocationPermissionHelper.setLastLocation(owner, l);
        LocationServices.getFusedLocationProviderClient(LocationPermissionHelper.getActivity(outer)).removeLocationUpdates(this);
        // Reads back the fix just stored through owner, which in requestLocationAsync is the same
        // helper as outer.
        SdkCore.config.saveLocation(LocationPermissionHelper.peekLastLocation(outer));
        presenter.onLocationUpdated(LocationPermissionHelper.peekLastLocation(outer));
        if (successAction != null) {
            successAction.run();
        }
    }
}
