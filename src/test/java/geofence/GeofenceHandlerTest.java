/*
 * Checks the geofence side of the SDK on a fresh store: one campaign with an exit notification
 * limited to once a week, and two places at the same longitude, one near and one far. A saved
 * location should fill MonitoredGeofence rows whose request ids read notification name, colon,
 * place id, nearest first, which monitored polls for rather than reading once. A Play Services
 * exit event for a watched place should post the notification once and then stay quiet.
 */
package geofence;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.query.Select;
import com.gardafen.members.sdk.FreshStart;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.geofencing.GeoCampaign;
import com.gardafen.members.sdk.data.geofencing.MonitoredGeofence;
import com.gardafen.members.sdk.data.geofencing.Notification;
import com.gardafen.members.sdk.data.geofencing.TDGeofence;
import com.gardafen.members.sdk.utils.geofence.GeofenceTransitionsIntentService;
import com.google.android.gms.location.Geofence;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** The geofences the app watches: the stored campaigns' places nearest the member's location, fed by SdkConfig.saveLocation. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceHandlerTest {
    @Before
    public void start() throws Exception {
        FreshStart.start();
        GeoCampaign campaign = new GeoCampaign();
        campaign.name = "flu";
        campaign.radius = 250;
        campaign.save();
        Notification notification = new Notification();
        notification.name = "leave";
        notification.type = "exit";
        notification.title = "Flu shots";
        notification.message = "Get one nearby";
        // Once a week: the second exit event in the last test must post nothing.
        notification.weekLimit = 1;
        notification.campaign = campaign;
        notification.save();
        // Both places share longitude -74.0, so only latitude sets their distance from a test
        // location; the far one is stored with a radius of 0.
        place(campaign, "far", 40.80, 0);
        place(campaign, "near", 40.71, 80);
    }

    @After
    public void stop() throws Exception {
        FreshStart.reset();
    }

    private static void place(GeoCampaign campaign, String id, double latitude, double radius) {
        TDGeofence fence = new TDGeofence(campaign, id, latitude, -74.0, radius);
        // The id is set again after construction; the monitored request ids end in it.
        fence.id = id;
        fence.save();
    }

    private static Location at(double latitude) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(-74.0);
        return location;
    }

    private static List<String> monitored(int count, int tries) throws Exception {
        List<String> ids = new ArrayList<>();
        // Polls every 50 ms for up to tries rounds until at least count rows exist, rereading from
        // scratch each round; it returns the last read even when short, so monitored(3, 10) gives
        // up after about half a second and reports what is there.
        for (int i = 0; i < tries && ids.size() < count; i++) {
            Thread.sleep(50);
            ids.clear();
            for (Object row : new Select().from(MonitoredGeofence.class).execute()) {
                ids.add(((MonitoredGeofence) row).requestId);
            }
        }
        return ids;
    }

    @Test
    public void aLocationRegistersTheNearestPlacesOfEachNotification() throws Exception {
        SdkCore.config.saveLocation(at(40.70));
        // At 40.70 the near place is 0.01° of latitude away (about 1.1 km) and the far one 0.10°
        // (about 11 km), so near comes first.
        assertEquals(List.of("leave:near", "leave:far"), monitored(2, 100));
        SdkCore.config.saveLocation(at(41.50));
        // At 41.50 the test waits for a third row and expects still two, the watched set being
        // replaced rather than added to.
        assertEquals(2, monitored(3, 10).size());
    }

    /** Play Services starts the service with the event; in the background it posts a notification that opens the app. */
    @Test
    public void leavingAWatchedPlaceNotifiesOnceAWeek() throws Exception {
        // Built with Play Services' own builder so its parcel has the layout the event is read
        // back from; -1 is Geofence.NEVER_EXPIRE.
        Parcelable fence = (Parcelable) new Geofence.Builder().setRequestId("leave:near").setCircularRegion(40.71, -74.0, 80)
                .setExpirationDuration(-1L).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT).build();
        Parcel parcel = Parcel.obtain();
        fence.writeToParcel(parcel, 0);
        // The extras mirror a Play Services delivery: the transition type and the geofence list as
        // marshalled parcels.
        Intent event = new Intent().putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_EXIT)
                .putExtra("com.google.android.location.intent.extra.geofence_list", new ArrayList<>(List.of(parcel.marshall())));
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        ShadowNotificationManager notices = shadowOf(manager);
        // Set false so the service takes its background path and posts a notification.
        SdkCore.appInForeground = false;
        Robolectric.buildIntentService(GeofenceTransitionsIntentService.class, event).create().handleIntent();
        android.app.Notification shown = notices.getNotification(1);
        assertEquals("Flu shots", shown.extras.getString(android.app.Notification.EXTRA_TITLE));
        assertEquals("Get one nearby", shown.extras.getString(android.app.Notification.EXTRA_TEXT));
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), opens.getComponent());
        assertEquals("leave", opens.getStringExtra("intent_geofence_notification_name"));
        // The label is the place's coordinates, here the near place's 40.71 and -74.0.
        assertEquals("<40.71,-74.0>", opens.getStringExtra("intent_geofence_label"));
        // Cancelling clears what is shown, so a size of 0 after the second event means nothing new
        // was posted and the weekly limit held.
        manager.cancelAll();
        Robolectric.buildIntentService(GeofenceTransitionsIntentService.class, event).create().handleIntent();
        assertEquals(0, notices.size());
    }
}
