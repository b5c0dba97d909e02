package com.quadaza.globalityhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.gardafen.members.sdk.R;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.utils.WaitingRoomPollingService;
import com.opentok.android.v3.Publisher;
import com.opentok.android.v3.Session;
import com.opentok.android.v3.Stream;

import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.screens.VideoVisitScreen;
import app.ui.PermissionConfig;

/** The upcoming consult's video visit, from home, on the stand-in OpenTok engine and members server. */
@RunWith(RobolectricTestRunner.class)
public class VideoVisitTest {
    /** The member's streams as the provider's side of the room sees them. */
    private final List<Stream> memberStreams = new CopyOnWriteArrayList<>();

    @Test
    public void memberMeetsTheProviderInTheVideoRoomUntilTheConsultEnds() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            shadowOf(app.activity.getApplication()).grantPermissions(PermissionConfig.PERMISSIONS.toArray(new String[0]));
            app.tap("visitButton");
            VideoVisitScreen upcoming = (VideoVisitScreen) app.top();
            assertEquals(42, upcoming.consultId);
            assertTrue(RunningApp.texts(upcoming.valdaLor.get("start_video")).contains("Join Waiting Room"));
            app.tap("videoRoomButton");
            assertTrue(SdkCore.videoVisitActive);

            Session provider = new Session.Builder(app.activity, "47000042", "consult-42").setSessionListener(new Session.SessionListener() {
                public void onConnected(Session session) { }
                public void onDisconnected(Session session) { }
                public void onStreamReceived(Session session, Stream stream) { memberStreams.add(stream); }
                public void onStreamDropped(Session session, Stream stream) { memberStreams.remove(stream); }
            }).build();
            provider("provider_joins");
            provider.connect("{\"userName\": \"Dr. Rivera\"}");
            provider.publish(new Publisher.Builder(app.activity).setPublisherName("Dr. Rivera").Build());
            ViewGroup overlay = app.activity.findViewById(R.id.videoContainer);
            assertTrue(RunningApp.await(() -> RunningApp.texts(overlay).contains("Dr. Rivera|")));
            assertEquals("the member publishes", 1, memberStreams.size());

            Intent polling = shadowOf(app.activity.getApplication()).getNextStartedService();
            assertEquals(WaitingRoomPollingService.class.getName(), polling.getComponent().getClassName());
            Robolectric.buildService(WaitingRoomPollingService.class, polling).create();
            provider("provider_ends");
            assertTrue("the consult's end ends the video", RunningApp.await(() -> app.activity.videoScreen == null));
            assertFalse(SdkCore.videoVisitActive);
            assertTrue("the member left the room", memberStreams.isEmpty());
            provider.disconnect();
        }
    }

    /** The provider's side of the members server: joins or ends the consult. */
    private static void provider(String action) throws Exception {
        new URL("http://localhost:8080/video/" + action + "?conference_id=consult-42").openStream().close();
    }
}
