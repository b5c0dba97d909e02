package geofence;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.activeandroid.query.Select;
import com.gardafen.members.sdk.FreshStart;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.geofencing.GeoCampaign;
import com.gardafen.members.sdk.data.geofencing.MonitoredGeofence;
import com.gardafen.members.sdk.data.geofencing.Notification;
import com.gardafen.members.sdk.data.geofencing.TDGeofence;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        notification.campaign = campaign;
        notification.save();
        place(campaign, "far", 40.80, 0);
        place(campaign, "near", 40.71, 80);
    }

    @After
    public void stop() throws Exception {
        FreshStart.reset();
    }

    private static void place(GeoCampaign campaign, String id, double latitude, double radius) {
        TDGeofence fence = new TDGeofence(campaign, id, latitude, -74.0, radius);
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
        assertEquals(List.of("leave:near", "leave:far"), monitored(2, 100));
        SdkCore.config.saveLocation(at(41.50));
        assertEquals(2, monitored(3, 10).size());
    }
}
