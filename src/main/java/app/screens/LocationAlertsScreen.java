package app.screens;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import app.screens2.BaseScreen;
import app.ui.SdkUtils;

import com.gardafen.members.sdk.AppPreferences;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.views.SwitchControl;
import com.gardafen.members.sdk.views.SwitchFieldCell;

/**
 *  A screen that asks the user if they want to enable location services.
 */
public final class LocationAlertsScreen extends BaseScreen
{
    ///////// Instance Members /////////

    private SwitchFieldCell locationSwitch;
    /**
     * Kept as a field so the same Runnable is given to the permission request and run on view
     * destruction when the switch is off.
     */
    private Runnable refreshRunnable = () -> resetLocationSwitch();


    ///////// Methods /////////

    private void resetLocationSwitch()
    {
        locationSwitch.setChecked(false);
        setLocationEnabled(false);
    }

    private void clearLocationSwitch()
    {
        locationSwitch.setChecked(false);
        setLocationEnabled(false);
    }

    private void onSwitchChanged(SwitchControl control, boolean isChecked)
    {
        promptLocationPermission();
    }

    private void promptLocationPermission()
    {
        // If the switch has turned On, ask for location permissions.
        if(locationSwitch.isSwitchOn())
            activity.locationHelper.start(refreshRunnable, this);

        // If the switch is turned Off, then disable location services.
        else
            setLocationEnabled(false);
    }

    public static void setLocationEnabled(boolean enabled)
    {
        // The standalone SDK has no app preferences to hold the monitoring flag, so it is never
        // written there.
        if(SdkUtils.isStandaloneSdk()) return;
        else AppPreferences.Companion.peekInstance().setMonitoringLocationEnabled(enabled);
    }


    ///////// Overrides /////////

    @Override
    public void onScreenStarted()
    {
        super.onScreenStarted();
        // Monitoring is turned back on when the activity starts if the switch shows it on.
        if(locationSwitch != null && locationSwitch.isSwitchOn())
            setLocationEnabled(true);
    }

    @Override
    public void onScreenStopped()
    {
        super.onScreenStopped();

        if(locationSwitch != null && locationSwitch.isSwitchOn())
            activity.locationHelper.runWhenLocationReady(null, () -> clearLocationSwitch());
    }

    @Override
    public void onScreenSet(Screen appState)
    {
        super.onScreenSet(appState);

        // Find and cache the location switch.
        View view = (View)valdaLor.get("locationAlertsSwitch");
        // instanceof is already false for null, so the null check adds nothing.
        if(view != null && view instanceof SwitchFieldCell)
        {
            locationSwitch = (SwitchFieldCell)view;

            // Get the current geolocation state.
            AppPreferences prefs = AppPreferences.Companion.peekInstance();
            boolean isLocationAllowed = prefs.isLocationAllowed();
            boolean isLocationActive = prefs.isMonitoringLocationEnabled();

            // Check the location state.
            if(!isLocationAllowed || !isLocationActive)
                locationSwitch.setChecked(false);

            // If location is on, but we do not have permission, turn off the switch.
            else if(activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                locationSwitch.setChecked(false);

            // Otherwise set the switch to On, as expected.
            else 
                locationSwitch.setChecked(true);

            // Listen for the switch to turn on.
            locationSwitch.setOnCheckedChangeListener((switchControl, isChecked) -> onSwitchChanged(switchControl, isChecked));
        }
    }

    @Override
    public void onScreenDestroyed()
    {
        super.onScreenDestroyed();

        // If the switch is off, reset it and make sure location monitoring is disabled.
        if(locationSwitch != null && !locationSwitch.isSwitchOn())
            refreshRunnable.run();
    }
}
