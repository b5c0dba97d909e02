/*
 * Handles geofence transition intents from Play Services location, one at a time on the
 * IntentService worker thread. The request id of the first triggering geofence is parsed into a
 * notification name, a geofence and display text, kept in per-event fields. In standalone mode it
 * sends an in-package broadcast with a payload. Otherwise it applies a weekly count and a minimum
 * repeat delay from the campaign's stored trigger history. If allowed and the app is in the
 * background, it shows a notification and appends the trigger to that history.
 */
package com.gardafen.members.sdk.utils.geofence;

import app.core.SdkBuildConfig;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Pair;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.SdkInstance;
import com.gardafen.members.sdk.data.geofencing.GeoCampaign;
import com.gardafen.members.sdk.data.geofencing.Notification;
import com.gardafen.members.sdk.data.geofencing.TDGeofence;

import geofence.GeofenceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.ui.SdkUtils;
import app.ui.Logger2;

public final class GeofenceTransitionsIntentService extends IntentService {

    /**
     * These fields hold the current event's parse results. parseRequestId resets them all first,
     * so nothing carries over from the previous intent.
     */
    private String notificationName = "";
    private String geofenceName = "";
    private String title = "";
    private String message = "";
    private TDGeofence geofence = null;
    private Notification notification = null;

    public GeofenceTransitionsIntentService() {
        super("GeofenceTransitionsIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // Error events are logged and nothing else is done.
        if (event.hasError()) {
            Logger2.logError(this, "error code: " + event.getErrorCode());
            return;
        }

        int transitionType = event.getGeofenceTransition();
        List<Geofence> triggeredGeofences = event.getTriggeringGeofences();

        String requestId = "";
        if (triggeredGeofences != null) {
            requestId = extractRequestId(triggeredGeofences);
        }
        // A null trigger list also lands here, which is why triggeredGeofences is known to be
        // non-null in the log line below.
        if (requestId.isEmpty()) {
            Logger2.logError(this, "error: No request ID");
            return;
        }

        try {
            parseRequestId(requestId);
        } catch (Exception e) {
            Logger2.logError(this, "error: processing Request ID: " + e.getMessage());
            return;
        }
        Logger2.logInfo(this, "received " + triggeredGeofences.size() + " geofence events, transition type: " + transitionType + ", notification: " + requestId);

        // Standalone mode skips the limits entirely. Any event with a parsed request id is
        // broadcast there.
        if (!SdkUtils.isStandaloneSdk() && shouldSuppress(notification, geofence)) {
            Logger2.logWarning(this, "limit reached for geofence notification");
            return;
        }

        if (SdkUtils.isStandaloneSdk()) {
            HashMap<String, Object> notificationPayload = GeofenceHandler.buildNotificationPayload(getApplicationContext(), notificationName, geofenceName);
            SdkInstance.getMonitor();
            Intent intent2 = new Intent("gardafen.intent.action.GEOFENCE_EVENT");
            if (notificationPayload != null) {
                intent2.putExtra("gardafen_intent_geofence_payload", notificationPayload);
            }
            // Setting the package limits delivery to receivers in this app.
            intent2.setPackage(getPackageName());
            sendBroadcast(intent2);
            return;
        }

        // In the foreground the event ends here: no notification is shown and no trigger is
        // recorded.
        if (!SdkCore.appInForeground) {
            showNotification();
        }
    }

    /**
     * Returns true to suppress. A missing notification or campaign suppresses. A missing trigger
     * map, a missing entry for this name or an empty list allows.
     */
    private boolean shouldSuppress(Notification notification, TDGeofence geofence) {
        if (notification == null || notification.campaign == null) {
            return true;
        }

        // Campaign data is decoded from its stored bytes on every check.
        notification.campaign.setData(SdkBuildConfig.decodeBundle(notification.campaign.dbData));
        Object triggeredData = notification.campaign.getData().get("triggered_notifications");
        if (triggeredData instanceof HashMap) {
            HashMap<String, Object> triggered = (HashMap<String, Object>) triggeredData;
            Object notificationTriggered = triggered.get(notification.name);
            if (notificationTriggered != null) {
                ArrayList<String> triggeredEvents = (ArrayList<String>) notificationTriggered;
                if (triggeredEvents.size() > 0) {
                    long weekDuration = TimeUnit.DAYS.toMillis(7);
                    // drop triggers older than a week
                    for (int i = 0; i < triggeredEvents.size(); i++) {
                        // The cutoff is now minus seven days. After a removal, i is stepped back
                        // so the element that shifted into slot i is checked too.
                        long triggerTime = Long.parseLong(triggeredEvents.get(i).split(":")[0]);
                        long timeSince = System.currentTimeMillis() - weekDuration;
                        if (timeSince > triggerTime) {
                            triggeredEvents.remove(i);
                            i--;
                        }
                    }

                    // With weekLimit 3, two recent entries go on to the delay check, while three
                    // or more suppress outright.
                    if (triggeredEvents.size() < notification.weekLimit) {
                        return isWithinMinimumDelay(triggeredEvents, notification.minimumRepeatDelay, geofence);
                    }
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    private boolean isWithinMinimumDelay(ArrayList<String> triggeredEvents, int minRepeatDelaySeconds, TDGeofence geofence) {
        // Without a parsed geofence the event is suppressed. A zero delay never suppresses by
        // delay.
        if (geofence == null) {
            return true;
        }
        if (minRepeatDelaySeconds == 0) {
            return false;
        }
        // each entry is "time:latitude:longitude"
        for (int i = 0; i < triggeredEvents.size(); i++) {
            String[] parts = triggeredEvents.get(i).split(":");
            double latitude = Double.parseDouble(parts[1]);
            double longitude = Double.parseDouble(parts[2]);
            // Only entries at exactly this geofence's coordinates count toward the repeat delay.
            if (latitude == geofence.latitude && longitude == geofence.longitude) {
                long triggerTime = Long.parseLong(parts[0]);
                // Milliseconds become whole seconds: with a delay of 3600, an entry 1200 s old
                // gives 1200 < 3600, so the event is suppressed.
                long duration = (System.currentTimeMillis() - triggerTime) / 1000;
                if (duration < minRepeatDelaySeconds) {
                    return true;
                }
            }
        }
        return false;
    }

    private void showNotification() {
        try {
            // The coordinate label is passed to the activity and included in the tracked view
            // name.
            String geofenceLabel = "<" + geofence.latitude + "," + geofence.longitude + ">";

            android.app.Notification.Builder notificationBuilder = new android.app.Notification.Builder(getApplicationContext())
                    .setSmallIcon(SdkCore.config.getSmallIcon())
                    .setContentText(message)
                    .setStyle(new android.app.Notification.BigTextStyle().bigText(message))
                    .setContentTitle(title);

            // "alarm" is the Notification.CATEGORY_ALARM value.
            notificationBuilder.setCategory("alarm");

            // From Android O, notifications need a channel id to be shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationBuilder.setChannelId("NOTIFICATION_CHANNEL_ID_GENERAL");
            }

            Intent mainActivityIntent = new Intent();
            Class<?> applicationClass = Class.forName("com.quadaza.globalityhealth.AppMainActivity");
            mainActivityIntent.setClass(getApplicationContext(), applicationClass);
            mainActivityIntent.putExtra("intent_geofence_notification_name", notificationName);
            mainActivityIntent.putExtra("intent_geofence_label", geofenceLabel);

            PendingIntent intent;
            // From Android S, a PendingIntent must declare mutability, so FLAG_IMMUTABLE is added
            // there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // With request code 0 and FLAG_UPDATE_CURRENT, a later notification's extras
                // replace those in any matching pending intent already issued.
                intent = PendingIntent.getActivity(getApplicationContext(), 0, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                intent = PendingIntent.getActivity(getApplicationContext(), 0, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            notificationBuilder.setContentIntent(intent);

            if (SdkCore.config != null) {
                SdkCore.config.trackView("notifications/geofence/" + notificationName + geofenceLabel);
                SdkCore.flushTracker();
            }
            android.app.Notification androidNotification = notificationBuilder.build();
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            int notificationId = 1;
            // Id 1 is also the id the waiting-room polling service posts under, so either
            // notification replaces the other.
            notificationManager.notify(notificationId, androidNotification);

            // The trigger is recorded only after posting succeeds. Any exception in building or
            // posting is logged and nothing is recorded.
            recordTrigger(this.notification, this.geofence);
        } catch (Exception e) {
            Logger2.logError(this, "error displaying notification: " + e.getMessage());
        }
    }

    private String extractRequestId(List<Geofence> triggeredGeofences) {
        String requestId = "";
        Iterator<Geofence> it = triggeredGeofences.iterator();
        // the request id is read from the first geofence's string form
        while (it.hasNext()) {
            Geofence item = it.next();
            // The id starts right after the 10 characters of "CIRCLE id:" and ends before "
            // transitions:".
            int startIndex = item.toString().indexOf("CIRCLE id:");
            int endIndex = item.toString().indexOf(" transitions:");
            requestId = item.toString().substring(startIndex + 10, endIndex);
            break;
        }
        return requestId;
    }

    private void parseRequestId(String requestId) {
        // Example: "promo:42" has one colon, so the name is "promo", geofence 42 is looked up,
        // then notification "promo" and its formatted title and message.
        String[] requestIdSplit = requestId.split(":");
        this.notificationName = "";
        this.geofenceName = "";
        this.title = "";
        this.message = "";
        this.geofence = null;
        this.notification = null;
        if (requestIdSplit.length > 1) {
            String notificationIdString = requestIdSplit[1];
            this.notificationName = requestIdSplit[0];

            int occurrences = SdkUtils.countOccurrences(requestId, ":");
            // With two or more colons, such as "a:b:xyname", only geofenceName is set ("name", the
            // third piece minus its first two characters). Geofence and notification stay null, so
            // outside standalone mode shouldSuppress suppresses the event.
            if (occurrences > 1) {
                this.geofenceName = requestIdSplit[2].substring(2);
            } else {
                this.geofence = SdkCore.lifecycle.getGeofence(notificationIdString);
                if (this.geofence != null && this.notificationName != null && !this.notificationName.isEmpty()) {
                    this.geofenceName = geofence.name;
                    this.notification = SdkCore.lifecycle.getNotification(this.notificationName);
                    if (notification != null) {
                        Pair<String, String> pair = GeofenceHandler.formatNotificationText(notification.title, notification.message, notification.titleDynamic, notification.messageDynamic, geofenceName);
                        this.title = pair.first;
                        this.message = pair.second;
                    }
                }
            }
        }
    }

    private void recordTrigger(Notification notification, TDGeofence geofence) {
        // Nothing is recorded without a geofence, a notification with a campaign, or
        // SdkCore.lifecycle, which saveCampaignData needs.
        if (geofence == null || notification == null || notification.campaign == null || SdkCore.lifecycle == null) {
            return;
        }
        String s = System.currentTimeMillis() + ":" + geofence.toString();

        // The history is reloaded from the stored bytes before the new entry is appended.
        notification.campaign.setData(SdkBuildConfig.decodeBundle(notification.campaign.dbData));
        HashMap<String, Object> data = notification.campaign.getData();
        Object o = data.get("triggered_notifications");
        if (o instanceof HashMap) {
            HashMap<String, Object> triggered = (HashMap<String, Object>) o;
            Object o1 = triggered.get(notification.name);
            // The three branches append to an existing list, start a list for this name, or create
            // the whole map. Each one then persists the data.
            if (o1 != null) {
                ((ArrayList<String>) o1).add(s);
                saveCampaignData(notification.campaign, data);
            } else {
                ArrayList<String> notificationList = new ArrayList<String>();
                notificationList.add(s);
                triggered.put(notification.name, notificationList);
                saveCampaignData(notification.campaign, data);
            }
        } else {
            ArrayList<String> notificationList = new ArrayList<String>();
            notificationList.add(s);

            HashMap<String, Object> notificationTriggered = new HashMap<>();
            notificationTriggered.put(notification.name, notificationList);

            data.put("triggered_notifications", notificationTriggered);
            saveCampaignData(notification.campaign, data);
        }
    }

    private void saveCampaignData(GeoCampaign campaign, HashMap map) {
        // The map is serialized back into the campaign's bytes before saving, so the next decode
        // sees the appended trigger.
        campaign.dbData = SdkCore.lifecycle.toBytes(map);
        campaign.save();
    }
}
