/*
 * Turns the SDK's geo campaigns into Play services geofences near the device and refreshes them as
 * it moves. onLocationUpdate posts each fix onto this class's own HandlerThread, where it is
 * throttled by coordinates, elapsed time and distance. Then every campaign fence is paired with
 * every campaign notification, sorted, capped at twenty and built into Geofence objects. Once the
 * API client connects, location updates are subscribed once per instance and the batch replaces
 * the previous registration. In standalone mode, notification and campaign details also go to
 * preferences, which buildNotificationPayload reads back.
 */
package geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.activeandroid.Model;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.geofencing.GeoCampaign;
import com.gardafen.members.sdk.data.geofencing.MonitoredGeofence;
import com.gardafen.members.sdk.data.geofencing.Notification;
import com.gardafen.members.sdk.data.geofencing.TDGeofence;
import com.gardafen.members.sdk.utils.geofence.GeofenceTransitionsIntentService;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import android.os.HandlerThread;

import org.json.JSONObject;


import app.ui.DownloadController;
import app.ui.JsonConverter;
import app.ui.LocationPermissionHelper;
import app.ui.SdkUtils;
import app.ui.Logger2;


/**
 * Runs as one background thread started in the constructor; the fields below carry the throttling
 * state and the pending batch from one location fix to the next.
 */
public final class GeofenceHandler extends HandlerThread {

    /**
     * Radius in meters for a fence whose radius is still 0 after the campaign fallback.
     */
    private final float defaultRadius = 100f;

    private GoogleApiClient apiClient;
    /**
     * Fix that last passed every throttle; the same-coordinate and distance checks compare against
     * it, and it is null until the first accepted fix.
     */
    private Location lastLocation;
    /**
     * Set by requestLocationUpdates; once non-null it stops a second subscription.
     */
    private LocationCallback locationCallback = null;
    /**
     * Wall-clock millis of the last accepted fix; -1 means none yet, which skips the elapsed-time
     * check.
     */
    private long lastUpdateTime = -1;
    private Handler handler;
    /**
     * Geofence objects for the next GeofencingRequest, cleared and refilled on each accepted fix,
     * never more than twenty.
     */
    private List geofences = new ArrayList<>();
    /**
     * In miles, not meters: distance to the farthest fence in the current batch; -1 disables the
     * distance throttle.
     */
    private float trackedRadius = -1;
    private PendingIntent pendingIntent;

    /**
     * Subscribes to fused updates every 900000 ms, no faster than every 300000 ms, and hands the
     * first location of each result to onLocationUpdate.
     */
    private void requestLocationUpdates() {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(900000L);//15 min
        locationRequest.setFastestInterval(300000L);//5 min
        locationRequest.setPriority(105);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Dropping null or empty results keeps get(0) below from throwing.
                if(locationResult == null || locationResult.getLocations().size() == 0){
                    // in some cases locationResult.getLocations().size() == 0
                    return;
                }
                Location location = (Location) locationResult.getLocations().get(0);
                onLocationUpdate(location);
            }
        };
        // Whatever thread delivers the callback, onLocationUpdate reposts the work, so processing
        // always happens on the handler thread.
        LocationServices.getFusedLocationProviderClient(SdkCore.appContext).requestLocationUpdates(locationRequest, locationCallback, null);
    }


    public interface ConnectionCallback {
        void onConnected(GoogleApiClient googleApiClient);
    }

    /**
     * Builds a notification's data map from the JSON that onLocationUpdate stores in standalone
     * mode. Returns null when name or geoNotificationName is missing; otherwise the map may hold a
     * notification map and a campaign map, plus name when it is non-empty.
     */
    public static HashMap buildNotificationPayload(Context context, String geoNotificationName, String name){
        if(name == null || geoNotificationName == null || geoNotificationName.isEmpty()){
            return null;
        }
        HashMap data = new HashMap<>();
        SharedPreferences pref = SdkUtils.getSdkPreferences(context);
        String campaignsJson = pref.getString("gardafen_sdk_pref_geofence_campaigns", null);
        String notificationsJson = pref.getString("gardafen_sdk_pref_geofence_notifications", null);
        try {
            // A missing preference string or key makes the parse or getJSONObject throw; the catch
            // logs it and the map keeps at most name.
            JSONObject notificationsJsonObject = new JSONObject(notificationsJson);
            JSONObject notificationObject = notificationsJsonObject.getJSONObject(geoNotificationName);
            if(notificationObject != null){
                String title = notificationObject.optString("title");
                String message = notificationObject.optString("message");
                String titleDynamic = notificationObject.optString("titleDynamic");
                String messageDynamic = notificationObject.optString("messageDynamic");
                Pair titleAndMessage = formatNotificationText(title, message, titleDynamic, messageDynamic, name);

                HashMap notification = new HashMap<>();
                notification.put("title", titleAndMessage.first);
                notification.put("message", titleAndMessage.second);
                notification.put("name", notificationObject.optString("name"));
                notification.put("type", notificationObject.optString("type"));
                notification.put("delay", notificationObject.optInt("delay"));
                notification.put("weekLimit", notificationObject.optInt("weekLimit"));
                notification.put("minimumRepeatDelay", notificationObject.optInt("minimumRepeatDelay"));
                data.put("notification", notification);

                String campaignName = notificationObject.optString("campaign_name");
                if(!campaignName.isEmpty()){
                    HashMap campaign = new HashMap<>();
                    campaign.put("name", campaignName);
                    // The campaign lookup shares the try, so if it throws, the notification entry
                    // is kept but campaign is left out.
                    JSONObject campaignObject = new JSONObject(campaignsJson).getJSONObject(campaignName);
                    if(campaignObject != null && campaignObject.has("updated")) {
                        campaign.put("updatedDate", campaignObject.optLong("updated"));
                    }
                    data.put("campaign", campaign);
                }
            }

        } catch (Exception ex) {
            Logger2.logInfo(GeofenceHandler.class,"error processing: "+ex.getMessage());
        }

        // Sits outside the try, so even a failed lookup still returns the name.
        if(!name.isEmpty()){
            data.put("name", name);
        }
        return data;
    }

    /**
     * Returns the field when set; otherwise creates a service PendingIntent for
     * GeofenceTransitionsIntentService, with FLAG_UPDATE_CURRENT so a matching existing one is
     * updated rather than duplicated.
     */
    private PendingIntent getFencePendingIntent() {
        // Reuse the PendingIntent if we already have it.
        if (pendingIntent != null) {
            return pendingIntent;
        }
        Intent intent = new Intent(SdkCore.appContext, GeofenceTransitionsIntentService.class);
        return PendingIntent.getService(SdkCore.appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Null for an empty batch, so registerGeofences does nothing and any earlier registration
     * stays in place.
     */
    private GeofencingRequest buildGeofencingRequest() {
        // Return a GeofencingRequest.
        if(geofences.size() == 0){
            return null;
        }
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        builder.setInitialTrigger(1);
        builder.addGeofences(geofences);
        return builder.build();
    }

    /**
     * getLooper() waits for a started thread's looper and gives null once the thread is no longer
     * alive; callers then get null and skip their work.
     */
    private Handler getOrCreateHandler(){
        if(handler != null){
            return handler;
        }
        Looper looper = getLooper();
        if(looper != null){
            handler = new Handler(looper);
            return handler;
        }
        return null;
    }

    /**
     * start() must come before getOrCreateHandler so getLooper() finds a live thread.
     */
    public GeofenceHandler() {
        super("geofence_handler", 1);
        start();
        getOrCreateHandler();
    }

    /**
     * Uses the dynamic texts only when both they and placeAlias are non-empty, replacing every
     * {geofence_name} with the alias; e.g. "Hi from {geofence_name}" with alias "Main St" gives
     * "Hi from Main St". Otherwise the plain texts return unchanged.
     */
    public static Pair formatNotificationText(String title, String message,
                                       String titleDynamic, String messageDynamic,
                                       String placeAlias) {
        if (!titleDynamic.isEmpty() && !messageDynamic.isEmpty() && !placeAlias.isEmpty()) {
            title = titleDynamic.replace("{geofence_name}", placeAlias);
            message = messageDynamic.replace("{geofence_name}", placeAlias);
        }
        return new Pair(title, message);
    }

    // maps a notification type to a geofence transition: 1 enter, 2 exit, 4 dwell
    private int toTransitionType(String type) {
        // Anything but exit or dwell, unknown types included, maps to 1; a null type throws at the
        // switch and the caller's catch absorbs it.
        switch (type) {
            case "exit":
                return 2;
            case "dwell":
                return 4;
            default:
                return 1;
        }
    }

    /**
     * Example: 1609.344 m gives about 1.0 mile; every distance comparison in this class is in
     * miles.
     */
    private float metersToMiles(float meters) {
        return meters * 0.0006213712f;
    }
    /**
     * Removes whatever is registered under the same PendingIntent before adding the new batch, so
     * each registration replaces the last instead of piling up.
     */
    private void registerGeofences() {
        GeofencingRequest request = buildGeofencingRequest();
        if(request == null){
            return;
        }
        LocationServices.getGeofencingClient(SdkCore.appContext).removeGeofences(getFencePendingIntent());
        LocationServices.getGeofencingClient(SdkCore.appContext).addGeofences(request, getFencePendingIntent());
    }

    /**
     * Without fine location permission it returns and the callback never runs. The first call
     * builds and connects a client whose listener runs that call's callback. Later calls either
     * reconnect a disconnected client, in which case the listener fires with the first call's
     * callback rather than this one, or invoke the callback at once on the calling thread.
     */
    public void connectApiClient(final ConnectionCallback callback) {
        if(!LocationPermissionHelper.hasFineLocationPermission(SdkCore.appContext)){
            return;
        }
        if(apiClient == null){
            if(SdkCore.appContext == null){
                return;
            }
            apiClient = new GoogleApiClient.Builder(SdkCore.appContext)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            Logger2.logInfo(this, "Google Api Client connected! ");
                            callback.onConnected(apiClient);

                        }

                        @Override
                        public void onConnectionSuspended(int i) {

                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            Logger2.logError(this,
                                    "failed to connect Google Api Client: " + connectionResult);
                        }
                    }).addApi(LocationServices.API)
                    .build();
            apiClient.connect();
        } else if(!apiClient.isConnected()){
            apiClient.reconnect();
        } else {
            callback.onConnected(apiClient);
        }
    }

    /**
     * Returns without work when there is no handler or no location; otherwise queues the
     * processing on the handler thread, so fixes are handled one after another.
     */
    public void onLocationUpdate(Location location) {
        Handler handler = getOrCreateHandler();
        if(handler == null){
            return;
        }
        if(location == null){
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(SdkCore.appContext == null){
                    return;
                }

                // While DownloadController.enabled is set, fixes are dropped, not deferred.
                if (DownloadController.enabled) {
                    return;
                }
                if (lastLocation != null && location.getLatitude() == lastLocation.getLatitude() && location.getLongitude() == lastLocation.getLongitude()) {
                    return;
                }
                Logger2.logInfo(this,
                        "GeofenceHandler: received location update " + location + ", last known location: " + lastLocation);
                if (lastUpdateTime != -1) {
                    // Elapsed millis divided by 100060 must reach 10, i.e. at least 1,000,600 ms
                    // since the last accepted fix, or the fix is dropped.
                    float dif_hours = ((float)(System.currentTimeMillis() - lastUpdateTime)) / 100060.0f;
                    Logger2.logInfo(this,
                            "GeofenceHandler: " + dif_hours + " elapsed from last location update");
                    if (dif_hours < 10) {
                        return;
                    }
                }
                // The batch is rebuilt only after the device moves at least as far as its farthest
                // fence; e.g. with trackedRadius 2.5 a move of 1.8 miles returns here.
                if (lastLocation != null && trackedRadius != -1) {
                    float distanceInMeters = lastLocation.distanceTo(location);
                    float difMiles = metersToMiles(distanceInMeters);
                    Logger2.logInfo(this,
                            "GeofenceHandler: " + difMiles  + " miles traveled from last location update, trackedRadius: " + trackedRadius);
                    if (difMiles < trackedRadius) {
                        return;
                    }
                }

                // Updated before the rebuild, so a fix that fails in the try still counts as
                // accepted for the next throttles.
                lastUpdateTime = System.currentTimeMillis();
                lastLocation = location;

                try {
                    List campaigns = SdkCore.lifecycle.getGeoCampaigns();
                    // This local list shadows the field, which is reached below as
                    // GeofenceHandler.this.geofences.
                    List geofences = new ArrayList<>();
                    // Each campaign fence is copied once per campaign notification, taking that
                    // notification's transition, delay and name; 2 notifications and 3 fences give
                    // 6 entries with 3 ids, kept apart by the notification name in the request ID.
                    for (GeoCampaign campaign : (List<GeoCampaign>)campaigns) {
                        for (Notification notification : campaign.notifications) {
                            for (TDGeofence fence : campaign.geofences) {
                                TDGeofence customFence = new TDGeofence();
                                customFence.latitude = fence.latitude;
                                customFence.longitude = fence.longitude;
                                customFence.transitionType = toTransitionType(notification.type);
                                customFence.delay = notification.delay;
                                customFence.notificationName = notification.name;
                                customFence.id = fence.id;
                                customFence.radius = fence.radius;
                                // A radius of 0 or NaN falls back to the campaign radius.
                                if (customFence.radius == 0.0d || Double.isNaN(customFence.radius)) {
                                    customFence.radius = campaign.radius;
                                }
                                customFence.campaign = fence.campaign;
                                customFence.name = fence.name;
                                geofences.add(customFence);
                            }
                        }
                    }
                    // Cleared and reset even when the new batch ends up empty, which leaves the
                    // distance throttle off until fences are registered again.
                    GeofenceHandler.this.geofences.clear();
                    trackedRadius = -1;
                    for (TDGeofence fence : (List<TDGeofence>)geofences) {
                        Location geofenceLocation = new Location("");
                        geofenceLocation.setLatitude(fence.latitude);
                        geofenceLocation.setLongitude(fence.longitude);
                        fence.distMiles = metersToMiles(location.distanceTo(geofenceLocation));
                    }
                    // TDGeofence's natural ordering decides which entries make the first twenty
                    // below; distMiles is set just before.
                    Collections.sort(geofences);
                    // Standalone-mode metadata keyed by campaign and notification name; the first
                    // entry for each name wins.
                    HashMap campaignsMap = new HashMap<>();
                    HashMap notificationsMap = new HashMap<>();
                    for (int i = 0; i < geofences.size(); i++) {
                        TDGeofence geofence = (TDGeofence)geofences.get(i);
                        float geofenceRadius = defaultRadius;
                        if (geofence.radius != 0.0d) {
                            geofenceRadius = (float) geofence.radius;
                        }

                        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
                        numberFormat.setMinimumFractionDigits(4);

                        Logger2.logInfo(this,
                         "GeofenceHandler: adding geofence at distance: "+numberFormat.format(geofence.distMiles)+
                                         ", coordinate: " + geofence.latitude + ", " + geofence.longitude +
                                 ", id: " + geofence.id + ", type: " + geofence.transitionType + ", delay: " + geofence.delay  + " minutes, radius: " + geofenceRadius + " meters.");
                        // Request ID is notificationName:id, plus :__name in standalone mode, cut
                        // to 100 characters, e.g. "promo:42:__Downtown".
                        String geofenceId = geofence.notificationName + ":" + geofence.id;
                        if(SdkUtils.isStandaloneSdk()){
                            geofenceId = geofenceId + ":__" + geofence.name;
                        }
                        if(geofenceId.length() > 100){
                            geofenceId = geofenceId.substring(0, 100);
                        }
                        // Outside standalone mode the ID is saved as a MonitoredGeofence record;
                        // in standalone mode only fences with a campaign feed the maps.
                        Model monitoredGeofence = new MonitoredGeofence(geofenceId);
                        if(!SdkUtils.isStandaloneSdk()){
                            monitoredGeofence.save();
                        } else if(geofence.campaign != null){
                            if(!campaignsMap.containsKey(geofence.campaign.name)){
                                HashMap campaignData = new HashMap();
                                campaignData.put("updated", geofence.campaign.updatedDate);
                                campaignsMap.put(geofence.campaign.name, campaignData);
                            }
                            com.gardafen.members.sdk.data.geofencing.Notification n = SdkCore.lifecycle
                                    .getNotification(geofence.notificationName);
                            if(n != null && !notificationsMap.containsKey(geofence.notificationName)){
                                HashMap notificationData = new HashMap();
                                notificationData.put("name", n.name);
                                notificationData.put("type", n.type);
                                notificationData.put("title", n.title);
                                notificationData.put("message", n.message);
                                notificationData.put("delay", n.delay);
                                notificationData.put("weekLimit", n.weekLimit);
                                notificationData.put("minimumRepeatDelay", n.minimumRepeatDelay);
                                notificationData.put("titleDynamic", n.titleDynamic);
                                notificationData.put("messageDynamic", n.messageDynamic);
                                notificationData.put("campaign_name", n.campaign.name);
                                notificationsMap.put(geofence.notificationName, notificationData);
                            }
                        }

                        // Loitering delay is the notification delay in minutes turned into
                        // milliseconds, e.g. 5 gives 300000.
                        GeofenceHandler.this.geofences.add(new Geofence.Builder()
                                // Set the request ID of the geofence. This is a string to identify this
                                // geofence.
                                .setRequestId(geofenceId).
                                        setCircularRegion(geofence.latitude, geofence.longitude, geofenceRadius).
                                        setExpirationDuration(-1L).setTransitionTypes(geofence.transitionType)
                                .setLoiteringDelay(geofence.delay * 60000).build());
                        // trackedRadius grows to the farthest fence registered in this batch.
                        if(geofence.distMiles > trackedRadius){
                            trackedRadius = geofence.distMiles;
                        }
                        // Stops at twenty Geofence objects, so trackedRadius reflects only the
                        // registered fences.
                        if(GeofenceHandler.this.geofences.size() > 19){
                            break;
                        }
                    }
                    // Preferences are overwritten only when a map has entries, so an empty rebuild
                    // leaves the previous JSON for buildNotificationPayload.
                    if(SdkUtils.isStandaloneSdk()){
                        SharedPreferences pref = SdkUtils.getSdkPreferences(SdkCore.appContext);
                        if(campaignsMap.size() > 0){
                            pref.edit().putString("gardafen_sdk_pref_geofence_campaigns", JsonConverter.toJsonValue(campaignsMap).toString()).commit();
                        }
                        if(notificationsMap.size() > 0){
                            pref.edit().putString("gardafen_sdk_pref_geofence_notifications", JsonConverter.toJsonValue(notificationsMap).toString()).commit();
                        }
                    }
                    // The location subscription and registration both wait for a connection;
                    // without permission neither happens.
                    connectApiClient(new ConnectionCallback() {
                        @Override
                        public void onConnected(GoogleApiClient googleApiClient) {
                            if (locationCallback == null) {
                                requestLocationUpdates();
                            }
                            registerGeofences();
                        }
                    });

                } catch (Exception ex) {
                    // lastLocation and lastUpdateTime keep the values set above even after a
                    // failure.
                    Logger2.logError(this, "GeofenceHandler :error adding geofences: "+ex.getMessage());
                }
            }
        });

    }
}
