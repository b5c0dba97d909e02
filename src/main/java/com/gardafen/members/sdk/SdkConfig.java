/*
 * Gives the SDK's screens one place to reach host-app services: text lookup, analytics and crash
 * reporting, the last known location, brand and support details, and system notifications. Every
 * text lookup funnels into localize. Location updates pass through saveLocation to a lazily built
 * GeofenceHandler, and onLogout forgets the stored location. Several methods read
 * SdkCore.appContext, so it must be set before they run.
 */
package com.gardafen.members.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.newrelic.agent.android.NewRelic;

import java.util.HashMap;

import app.ui.EventCategory;
import geofence.GeofenceHandler;
import app.ui.NewRelicReporter;
import app.ui.Translations;

public class SdkConfig {

    public Location lastLocation;
    private GeofenceHandler geofenceHandler;
    private final NewRelicReporter reporter = new NewRelicReporter();

    /**
     * Returns the entry for text in SdkCore.extras, or text itself when there is none, and formats
     * only when args were given. A key holding a literal % with no args comes back untouched, and
     * localize("Hi %s", "Ann") with no entry yields "Hi Ann".
     */
    public String localize(String text, Object... args) {
        String localized = SdkCore.extras.get(text);
        if (localized == null) {
            localized = text;
        }
        return args.length == 0 ? localized : String.format(localized, args);
    }

    /**
     * getString, getLocalizedString, translate and localizeFormatted all pass their arguments
     * unchanged to localize.
     */
    public String getString(String text, Object... args) {
        return localize(text, args);
    }

    public String getLocalizedString(String text, Object... args) {
        return localize(text, args);
    }

    public String translate(String text, Object... args) {
        return localize(text, args);
    }

    public String localizeFormatted(String text, Object[] args) {
        return localize(text, args);
    }

    /** Put before message titles that have none of their own, e.g. "<brand> Auto Response". */
    public String getTitlePrefix() {
        return getBrandName();
    }

    /** The app's name, as members see it. */
    public String getSdkName() {
        return getBrandName();
    }

    /** Tells the host app that the named flow event happened: a local broadcast with that action. */
    public void postNotification(String name) {
        LocalBroadcastManager.getInstance(SdkCore.appContext).sendBroadcast(new Intent(name));
    }

    /** Card scanning is the host app's: a host that scans cards overrides this and handleCardScanResult. */
    public boolean isCardScanEnabled() {
        return false;
    }

    public void handleCardScanResult(Intent intent) {
    }

    public String getVisitorId() {
        return SdkCore.getVisitorId();
    }

    public void reload() {
        Translations.loadTranslations();
    }

    public void trackEvent(String action, String category, String name) {
        SdkCore.trackEvent(action, category, name);
    }

    public void trackView(String path) {
        SdkCore.trackScreenView(path);
    }

    public void reportException(Exception exception) {
        NewRelic.recordHandledException(exception);
    }

    /**
     * Passes the raw-typed map straight to the reporter as a breadcrumb.
     */
    public void logEvent(String eventName, HashMap attributes) {
        reporter.recordBreadcrumb(eventName, attributes);
    }

    /**
     * Sends the category's constant name, the message, and a map that repeats the message under
     * "message".
     */
    public void log(EventCategory category, String message) {
        HashMap attributes = new HashMap();
        attributes.put("message", message);
        reporter.recordCustomEvent(category.name(), message, attributes);
    }

    /**
     * Clears the stored location and flushes the tracker; the geofence handler built by
     * saveLocation is kept.
     */
    public void onLogout() {
        lastLocation = null;
        SdkCore.flushTracker();
    }

    /**
     * The handler is built on the first update and reused, so every later location goes to the
     * same instance.
     */
    public void saveLocation(Location location) {
        lastLocation = location;
        if (geofenceHandler == null) {
            geofenceHandler = new GeofenceHandler();
        }
        geofenceHandler.onLocationUpdate(location);
    }

    /**
     * The application label is also the name given to notification channels that buildNotification
     * creates.
     */
    public String getBrandName() {
        Context context = SdkCore.appContext;
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public String getSupportPhone() {
        return SdkCore.appContext.getString(R.string.support_phone);
    }

    public String getSupportEmail() {
        return SdkCore.appContext.getString(R.string.support_email);
    }

    public int getSmallIcon() {
        return R.drawable.sdk_notification_icon;
    }

    public Notification buildNotification(String title, String text, Context context, Class<?> activityClass, Bundle extras, boolean ongoing, String channelId) {
        Intent intent = new Intent(context, activityClass);
        // NEW_TASK lets the PendingIntent start the activity from a non-activity context;
        // SINGLE_TOP reuses the activity when it is already on top instead of stacking a copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Request code 0 with UPDATE_CURRENT means notifications for the same activity class share
        // one PendingIntent, whose extras become the latest ones. FLAG_IMMUTABLE meets Android
        // 12's rule that each PendingIntent declare its mutability.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Ongoing notifications stay when tapped; others are dismissed on tap, since auto-cancel
        // is the inverse of ongoing.
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(getSmallIcon())
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new Notification.BigTextStyle().bigText(text))
                .setContentIntent(pendingIntent)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing);
        // Channels exist from API 26. An existing channel is left as it is, so a later brand name
        // does not reach it. Below 26, channelId is ignored.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager.getNotificationChannel(channelId) == null) {
                manager.createNotificationChannel(new NotificationChannel(channelId, getBrandName(), NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder.setChannelId(channelId);
        }
        return builder.build();
    }
}
