/*
 * Runs a staged location setup and reports the outcome to a BaseScreen presenter or a fallback
 * runnable. The stages are an optional in-app consent alert, a Play Services check, a location
 * settings check that can raise a system resolution dialog, and finally the runtime fine-location
 * permission. Separate entry points fetch the current or last-known location, cache it in
 * lastLocation, save it through SdkCore.config and notify the presenter. The helper shares state
 * with its MainActivity: externalUiShowing, awaitingPermissionResult and result listeners are set
 * before system UI appears and cleared when it returns. SdkCore.trackingEnabled is switched off
 * while a resolution dialog or update request is pending. start must run before the flow's
 * callbacks, because it sets presenter and fallbackAction.
 */
package app.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;
import com.gardafen.members.sdk.AppPreferences;
import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.Field;

import app.screens2.BaseScreen;

import java.util.ArrayList;

public class LocationPermissionHelper {
    private MainActivity activity;
    private final int timeoutMillis = 5000;
    /**
     * Holds either the Play Services error dialog or the plain fallback AlertDialog, so onPause
     * can dismiss whichever one is showing.
     */
    private Dialog playServicesDialog;
    private FusedLocationProviderClient locationClient;
    /**
     * Title of the consent alert as it was shown; onPause compares it with the activity's current
     * alert title to recognize this helper's alert.
     */
    private String alertTitle;
    private BaseScreen presenter;
    /**
     * Set by start and run when the flow stops before the permission step: Play Services missing,
     * resolution denied or not sendable, or the consent alert's dismiss callback.
     */
    private Runnable fallbackAction;
    /**
     * Most recent fix from any location path; null until one succeeds.
     */
    private Location lastLocation;
    /**
     * Created on the constructing thread's looper; it carries the 5 second timeout of
     * requestLocationAsync, which LocationUpdateCallback clears on the first fix.
     */
    private Handler handler;

    public LocationPermissionHelper(MainActivity activity) {
        this.activity = activity;
        this.handler = new Handler();
        this.locationClient = LocationServices.getFusedLocationProviderClient(activity);
    }

    /**
     * Only an alert whose title equals alertTitle is dismissed, so alerts shown by other code stay
     * up across a pause.
     */
    public void onPause() {

        if (activity.isAlertShowing() && activity.currentAlertTitle != null && alertTitle != null && activity.currentAlertTitle.equals(alertTitle)) {

            Logger2.logInfo(this, " activity PAUSED, dismissing location alert with title: " + alertTitle);

            activity.dismissDialog(false);
        }

        if (playServicesDialog != null && playServicesDialog.isShowing()) {
            playServicesDialog.dismiss();
            playServicesDialog = null;
        }
    }

    public void onResume() {


    }

    /**
     * The consent alert is shown only when not standalone and not yet accepted; otherwise the flow
     * goes straight to the Play Services check.
     */
    public void start(Runnable fallbackAction, BaseScreen presenter) {
        this.fallbackAction = fallbackAction;
        this.presenter = presenter;

        final boolean shouldDisplayLocationSelectedFirstTimeAlert = !SdkUtils.isStandaloneSdk() && !hasAcceptedLocationPrompt();

        Logger2.logInfo(this, " step1 shouldDisplayLocationSelectedFirstTimeAlert: " + shouldDisplayLocationSelectedFirstTimeAlert);

        if (shouldDisplayLocationSelectedFirstTimeAlert) {
            showLocationSelectedFirstTimeAlert();
        } else {
            continueSetup();
        }
    }

    private void continueSetup() {
        step2_playServicesCheck();
    }

    private void step2_playServicesCheck() {
        final boolean hasPlayServices = hasPlayServices();

        Logger2.logInfo(this, " step3 hasPlayServices: " + hasPlayServices);

        if (hasPlayServices) {
            step3_locationSettingsCheck();
        } else {
            // The fallback runs before the error dialog appears, so the caller's fallback UI is
            // already in place beneath it.
            fallbackAction.run();
            showPlayServicesError(activity);
        }
    }

    /**
     * Delegates the settings check to SdkUtils.requestLocationUpdates. Success moves to the
     * permission step, and a resolvable failure launches the system dialog whose result decides
     * the next step.
     */
    private void step3_locationSettingsCheck() {
        SdkUtils.TaskListener taskListener = new SdkUtils.TaskListener() {

            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {

                Logger2.logInfo(this, " step3 LocationSettingsResponse SUCCESS!");

                step4_permissionCheck();
            }

            @Override
            public void onFailure(Exception e) {

                // Failures that a system dialog cannot resolve end here, with no call to the
                // presenter or fallbackAction.
                if (!(e instanceof ResolvableApiException)) {
                    return;
                }

                // location setting NOT satisfied

                SdkCore.trackingEnabled = false;

                Logger2.logError(this, " step3 LocationSettingsResponse NOT satisfied: " + e.getMessage());

                final ResolvableApiException resolvable = (ResolvableApiException) e;

                try {

                    // The result listener is registered before the resolution starts so the result
                    // is routed back here. It restores trackingEnabled and externalUiShowing
                    // whatever the outcome.
                    getActivity(LocationPermissionHelper.this).setActivityResultListener((requestCode, resultCode, data) -> {

                        SdkCore.trackingEnabled = true;

                        LocationPermissionHelper.getActivity(LocationPermissionHelper.this).externalUiShowing = false;

                        // Only this request code with RESULT_OK continues. For example, 357418
                        // with RESULT_CANCELED, or any other code, runs fallbackAction.
                        if (requestCode == 357418 && resultCode == Activity.RESULT_OK) {

                            Logger2.logInfo(this, " step3 User ACCEPTED location setting prompt");

                            step4_permissionCheck();

                        } else {

                            Logger2.logError(this, " step3 User DENIED location setting prompt");

                            fallbackAction.run();
                        }
                    });

                    // Marks system UI as showing while the settings dialog is up; the listener
                    // above clears it.
                    getActivity(LocationPermissionHelper.this).externalUiShowing = true;
                    // 357418 is the request code of the location settings resolution
                    resolvable.startResolutionForResult(getActivity(LocationPermissionHelper.this), 357418);

                } catch (IntentSender.SendIntentException exception) {

                    // When the intent cannot be sent the listener never fires, so this restores
                    // the tracking flag that the listener would have restored.
                    SdkCore.trackingEnabled = true;

                    fallbackAction.run();
                }
            }
        };

        SdkUtils.requestLocationUpdates(activity, taskListener);
    }

    private void step4_permissionCheck() {

        // The prompt is needed only while ACCESS_FINE_LOCATION is not granted; if it is already
        // granted, the presenter is told at once.
        final boolean shouldDisplayLocationPermissionsPrompt = !LocationPermissionHelper.hasFineLocationPermission(activity);

        Logger2.logInfo(this, " step4 shouldDisplayLocationPermissionsPrompt: " + shouldDisplayLocationPermissionsPrompt);

        if (shouldDisplayLocationPermissionsPrompt) {
            requestLocationPermission();
        } else {
            stepPermissionCheckGranted();
        }
    }

    private void stepPermissionCheckGranted() {
        presenter.onLocationPermissionGranted();
    }

    private void stepPermissionCheckDenied() {
        presenter.onLocationPermissionDenied();
    }

    /**
     * Static and typed on Context so runWhenLocationReady and outside callers can check the
     * permission without going through the flow.
     */
    public static boolean hasFineLocationPermission(Context activity) {
        return activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasPlayServices() {
        final GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
        // A null availability instance counts as no Play Services; any status other than SUCCESS
        // does too.
        return instance != null && instance.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }

    /**
     * Both activity flags and the listener are set before requestPermissions so the result reaches
     * this helper; the listener clears the flags first, whatever the result.
     */
    private void requestLocationPermission() {
        getActivity(this).externalUiShowing = true;
        getActivity(this).awaitingPermissionResult = true;
        getActivity(this).setPermissionResultListener((requestCode, permissions, grantResults) -> {
            getActivity(LocationPermissionHelper.this).externalUiShowing = false;
            getActivity(LocationPermissionHelper.this).awaitingPermissionResult = false;
            // A result with any other request code clears the flags but calls neither presenter
            // method.
            if (requestCode == 12345) {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    stepPermissionCheckGranted();
                } else {
                    stepPermissionCheckDenied();
                }
            }
        });
        // 12345 is the request code of the location permission
        activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 12345);
    }

    /**
     * The Okay button dismisses the alert, records acceptance in preferences outside standalone
     * mode, and continues to the Play Services check. The final callback given to showDialog runs
     * fallbackAction.
     */
    private void showLocationSelectedFirstTimeAlert() {
        final ArrayList<Field> buttonList = new ArrayList<>();
        final Field button1 = new Field();
        button1.title = SdkCore.config.localize("Okay");
        button1.color = "purple";
        button1.clickActionListener = (field) -> {
            getActivity(LocationPermissionHelper.this).dismissDialog(false);

            if (!SdkUtils.isStandaloneSdk()) {
                AppPreferences.Companion.peekInstance().setLocationAllowed(true);
            }

            continueSetup();
        };
        buttonList.add(button1);

        // Saved so onPause can tell this alert apart from others the activity may show.
        this.alertTitle = presenter.getLocationAlertTitle();

        activity.showDialog(alertTitle,
                SdkCore.config.localize("HERE'S A TIP"),
                presenter.getLocationAlertMessage(),
                SdkCore.config.localize("Not now"), buttonList,
                false, () -> {
                    fallbackAction.run();
                });
    }

    /** Asks before the chosen current location is cleared; the task runs on confirmation. */
    public void confirmClear(final Runnable clearTask, final BaseScreen presenter) {
        // Cancel has no listener, so it only closes the dialog and clearTask does not run.
        new AlertDialog.Builder(activity)
                .setMessage(SdkCore.config.localize("Clear current location?"))
                .setPositiveButton(SdkCore.config.localize("Clear"), (dialog, which) -> clearTask.run())
                .setNegativeButton(SdkCore.config.localize("Cancel"), null)
                .show();
    }

    // returns true if the user has accepted the in-app location alert
    public static boolean hasAcceptedLocationPrompt() {
        // Reads the preference singleton; the consent alert's Okay button sets this flag to true.
        final boolean locationAllowed = AppPreferences.Companion.peekInstance().isLocationAllowed();
        return locationAllowed;
    }

    /**
     * Prefers the Play Services error dialog for the current status code. When that API gives no
     * dialog, a localized AlertDialog with a single OK button is built instead.
     */
    private void showPlayServicesError(final Activity activity) {
        final GoogleApiAvailability instance = GoogleApiAvailability.getInstance();

        if (instance != null) {
            final int errorCode = instance.isGooglePlayServicesAvailable(activity);
            playServicesDialog = instance.getErrorDialog(activity, errorCode, 0);
        }

        if (playServicesDialog != null) {
            playServicesDialog.show();
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setTitle(SdkCore.config.localize("GOOGLE PLAY SERVICES UNAVAILABLE"));
            alertDialogBuilder.setPositiveButton(getActivity(this).getString(android.R.string.ok), (dialog, which) -> {
                dialog.dismiss();
            });

            alertDialogBuilder
                    .setMessage(SdkCore.config.localize("Google Play Services are unavailable. Please install Google Play Services and try again."));
            playServicesDialog = alertDialogBuilder.create();
            playServicesDialog.show();
        }
    }

    /**
     * Runs location immediately, then asks once for a high-accuracy current fix. A failed task or
     * null result logs any exception and runs denied. A fix is cached, saved, passed to the
     * presenter, and then the timeout runnable runs. Each runnable may be null.
     */
    public void requestLocation(final BaseScreen presenter, final Runnable location, final Runnable timeout, final Runnable denied) {

        if (location != null) {
            location.run();
        }

        // getCurrentLocation requires a cancellation token, and this source supplies it.
        final CancellationTokenSource request = new CancellationTokenSource();
        final com.google.android.gms.tasks.Task<Location> currentLocationTask =
                locationClient.getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, request.getToken());

        currentLocationTask.addOnCompleteListener(task -> {

            boolean success = task.isSuccessful();


            // getResult is read only for a successful task, because a failed task throws from
            // getResult.
            Location result = success ? task.getResult() : null;

            if (!success || result == null) {
                final Exception exception = task.getException();
                if (exception != null) {
                    Logger2.logDebug(LocationPermissionHelper.this, exception.getMessage());
                }

                if (denied != null) {
                    denied.run();
                }
            } else {
                this.lastLocation = result;
                SdkCore.config.saveLocation(this.lastLocation);
                presenter.onLocationUpdated(this.lastLocation);
                if (timeout != null) {
                    timeout.run();
                }
            }
        });

    }

    public Location getLocation() {
        return lastLocation;
    }

    /**
     * Tries the cached last-known location first. Only when that is null does it start a live
     * update request guarded by a 5000 ms timeout. started and timeout are run without null checks
     * on that path.
     */
    public void requestLocationAsync(final BaseScreen presenter, final Runnable timeout, final Runnable started, final Runnable location) {

        final com.google.android.gms.tasks.Task<Location> lastLocationTask = locationClient.getLastLocation();

        // Registered with the activity, so the success listener is scoped to that activity's
        // lifecycle.
        lastLocationTask.addOnSuccessListener(activity, result -> {

            Logger2.logInfo(this, " getLastLocation: " + result);

            if (result != null) {

                this.lastLocation = result;
                SdkCore.config.saveLocation(this.lastLocation);
                presenter.onLocationUpdated(this.lastLocation);

                if (location != null) {
                    location.run();
                }

            } else {

                // Passed to the callback only so it can log how long the first fix took.
                final long startMillis = System.currentTimeMillis();

                Logger2.logInfo(LocationPermissionHelper.this, " requesting location update");

                LocationRequest locationRequest = new LocationRequest();
                // An interval of 0 asks for updates as fast as possible; the callback unregisters
                // itself after the first usable fix.
                locationRequest.setInterval(0L);

                // Stays false until the callback receives a result or the timeout below fires.
                SdkCore.trackingEnabled = false;

                final LocationCallback locationCallback = new LocationUpdateCallback(this, startMillis, timeout, this, presenter, location);

                LocationServices.getFusedLocationProviderClient(activity).requestLocationUpdates(locationRequest, locationCallback, null);

                started.run();

                // If no fix arrives within 5000 ms, this re-enables tracking, unregisters the
                // callback and runs timeout. For example, a fix at 1200 ms clears this runnable
                // through the handler, so it never fires.
                handler.postDelayed(() -> {

                    SdkCore.trackingEnabled = true;

                    LocationServices.getFusedLocationProviderClient(activity).removeLocationUpdates(locationCallback);

                    timeout.run();

                    Logger2.logError(LocationPermissionHelper.this, " location request timed out");

                }, 5000);

            }
        });
    }

    public void runWhenLocationReady(final Runnable success, final Runnable fail) {
        // PRE-REQs for auto-enabling current location:
        // - user must have gone through our location permission alert and accepted
        // - user must have granted us standard location permission
        // - Google Play Services is installed
        final boolean standaloneSdk = SdkUtils.isStandaloneSdk();
        // Standalone mode is never ready. The checks run in order and stop at the first false, so
        // Play Services is queried only after both preference and permission pass.
        final boolean isAppReadyToUseLocation = !standaloneSdk && hasAcceptedLocationPrompt()
                && hasFineLocationPermission(activity)
                && hasPlayServices();

        final boolean shouldAutoEnableCurrentLocation = isAppReadyToUseLocation;

        Logger2.logInfo(this, " isAppReadyToUseLocation, shouldAutoEnableCurrentLocation: " + shouldAutoEnableCurrentLocation);

        // If any prerequisite fails, the method returns without running success or fail.
        if (!shouldAutoEnableCurrentLocation) {
            return;
        }

        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(0L);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest
                .Builder()
                .addLocationRequest(locationRequest);

        Task<LocationSettingsResponse> task =
                LocationServices.getSettingsClient(activity)
                        .checkLocationSettings(builder.build());

        // Each listener is attached only when its runnable is non-null; with both null, the
        // settings check runs with no observer.
        if (success != null) {
            task.addOnSuccessListener(locationSettingsResponse -> {
                success.run();
            });
        }

        if (fail != null) {
            task.addOnFailureListener(e -> {
                fail.run();
            });
        }
    }

    /**
     * Package-level static accessors let LocationUpdateCallback reach the helper's private
     * handler, activity and lastLocation.
     */
    static Handler getHandler(LocationPermissionHelper helper) {
        return helper.handler;
    }

    static MainActivity getActivity(LocationPermissionHelper helper) {
        return helper.activity;
    }

    static Location peekLastLocation(LocationPermissionHelper helper) {
        return helper.lastLocation;
    }

    static void setLastLocation(LocationPermissionHelper helper, Location location) {
        helper.lastLocation = location;
    }

}
