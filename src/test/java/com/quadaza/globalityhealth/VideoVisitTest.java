/*
 * Runs the member's video visit end to end: the signed-in app opens the upcoming consult, the
 * member joins, and the test plays the provider both in the room, through an OpenTok session or an
 * ACS call, and on the members server, through provider(). Assertions look at what the member's
 * overlay shows, how many streams the provider's side receives, and what requests and records the
 * server got. memberStreams and provider are shared within a test and filled by providerConnects;
 * leave tears them down after each test.
 */
package com.quadaza.globalityhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import auth.TokenSource;
import callapi.CallState;
import com.azure.android.communication.calling.Call;
import com.azure.android.communication.calling.CallAgentOptions;
import com.azure.android.communication.calling.CallClient;
import com.azure.android.communication.calling.GroupCallLocator;
import com.azure.android.communication.calling.HangUpOptions;
import com.azure.android.communication.calling.JoinCallOptions;
import com.azure.android.communication.calling.RemoteParticipant;
import com.gardafen.members.sdk.R;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.utils.WaitingRoomPollingService;
import com.opentok.android.v3.Publisher;
import com.opentok.android.v3.Session;
import com.opentok.android.v3.Stream;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.conference.data.CommClientConfig;
import app.screens.VideoVisitScreen;
import app.ui.PermissionConfig;
import comm.CommClient;
import provider.LoggerProvider;

/** The upcoming consult's video visit, from home, on the stand-in OpenTok engine and members server. */
@RunWith(RobolectricTestRunner.class)
public class VideoVisitTest {
    /** The member's streams as the provider's side of the room sees them. */
    private final List<Stream> memberStreams = new CopyOnWriteArrayList<>();
    /**
     * Set by providerConnects; stays null in tests that never call it, which leave checks for.
     */
    private Session provider;

    @After
    public void leave() {
        if (provider != null) provider.disconnect();
        // Runs after every test, failed ones included, so the comm client from CommClient.Factory
        // is shut down even when an assertion threw inside the try-with-resources.
        CommClient.Factory.create(RuntimeEnvironment.getApplication(), null, LoggerProvider.loggerFactory().createLogger(Map.of()), new CommClientConfig("", "")).shutdown();
    }

    @Test
    public void memberMeetsTheProviderInTheVideoRoomUntilTheConsultEnds() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            // Granted up front so the video screen finds its permissions already held; the timeout
            // test skips this since it only waits for a server record.
            shadowOf(app.activity.getApplication()).grantPermissions(PermissionConfig.PERMISSIONS.toArray(new String[0]));
            app.tap("visitButton");
            VideoVisitScreen upcoming = (VideoVisitScreen) app.top();
            // The consult id matches the consult-42 conference that provider() and
            // providerConnects use.
            assertEquals(42, upcoming.consultId);
            assertTrue(RunningApp.texts(upcoming.valdaLor.get("start_video")).contains("Join Waiting Room"));
            app.tap("videoRoomButton");
            assertTrue(SdkCore.videoVisitActive);

            // The server is told the provider joined, then the room side connects and publishes;
            // the overlay check waits for the provider's name to arrive through the room.
            provider("provider_joins");
            providerConnects(app.activity);
            ViewGroup overlay = app.activity.findViewById(R.id.videoContainer);
            assertTrue(RunningApp.await(() -> RunningApp.texts(overlay).contains("Dr. Rivera|")));
            // Checked right after the await: by then the member's one stream has reached the
            // provider's session listener.
            assertEquals("the member publishes", 1, memberStreams.size());

            // Robolectric records a started service without running it, so the test builds the
            // polling service from the recorded intent before the server ends the consult.
            Intent polling = shadowOf(app.activity.getApplication()).getNextStartedService();
            assertEquals(WaitingRoomPollingService.class.getName(), polling.getComponent().getClassName());
            Robolectric.buildService(WaitingRoomPollingService.class, polling).create();
            provider("provider_ends");
            // Once the end reaches the app, the video screen is cleared and the member's stream is
            // dropped from the room.
            assertTrue("the consult's end ends the video", RunningApp.await(() -> app.activity.videoScreen == null));
            assertFalse(SdkCore.videoVisitActive);
            assertTrue("the member left the room", memberStreams.isEmpty());
        }
    }

    @Test
    public void waitingRoomOpensTheCallOnceTheProviderIsReady() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            shadowOf(app.activity.getApplication()).grantPermissions(PermissionConfig.PERMISSIONS.toArray(new String[0]));
            app.tap("visitButton");
            app.tap("start_video");
            providerConnects(app.activity);
            // The member is waiting but not joined: the joined record under key "7" stays empty
            // until provider_joins.
            assertTrue("waiting", RunningApp.await(() -> app.server.requests.contains("POST /video/waiting")));
            assertTrue(app.server.records("7", "video/joined").isEmpty());
            provider("provider_joins");
            ViewGroup call = app.top().overlayLayer;
            assertTrue(RunningApp.await(() -> RunningApp.texts(call).contains("Dr. Rivera|")));
            // Exactly one joined record, so the session-ready action ran once even though the
            // overlay was awaited over many looper rounds.
            assertEquals("the session-ready action ran", 1, app.server.records("7", "video/joined").size());
            assertTrue(RunningApp.await(() -> memberStreams.size() == 1 && app.server.requests.contains("POST /video/heartbeat")));
            // Muting is checked from the provider's side: the member's published stream reports no
            // audio.
            call.findViewById(R.id.mute).performClick();
            assertFalse(memberStreams.get(0).hasAudio());

            call.findViewById(R.id.leaveCall).performClick();
            // Leaving asks for confirmation; click presses the dialog's button by its "Leave"
            // text.
            click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Leave");
            assertTrue(RunningApp.await(() -> app.top() instanceof VideoVisitScreen));
            assertTrue("the member left the room", memberStreams.isEmpty());
        }
    }

    @Test
    public void acsWaitingRoomOpensTheCallAndHangingUpEndsIt() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            shadowOf(app.activity.getApplication()).grantPermissions(PermissionConfig.PERMISSIONS.toArray(new String[0]));
            List<RemoteParticipant> members = new CopyOnWriteArrayList<>();
            // The provider joins the same ACS group call first and records each participant added
            // to it, so the member's arrival shows as one entry in members.
            Call providerCall = new CallClient().createCallAgent(app.activity, new TokenSource("rivera-acs"), new CallAgentOptions()).get()
                    .join(app.activity, new GroupCallLocator(UUID.fromString("6f1c2a8e-0042-4c55-9a42-000000000042")), new JoinCallOptions());
            providerCall.addOnRemoteParticipantsUpdatedListener(event -> members.addAll(event.getAddedParticipants()));
            app.tap("visitButton");
            app.tap("start_acs_video");
            provider("provider_joins");
            assertTrue("the member's call connects", RunningApp.await(() -> members.size() == 1));
            assertEquals(CallState.CONNECTED, providerCall.getState());

            app.top().overlayLayer.findViewById(R.id.leaveCall).performClick();
            click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Leave");
            assertTrue(RunningApp.await(() -> app.top() instanceof VideoVisitScreen));
            // Waits for the member's hang-up to reach the provider's call as an empty participant
            // list; the provider then hangs up too and blocks until that completes.
            assertTrue("the member hung up", RunningApp.await(() -> providerCall.getRemoteParticipants().isEmpty()));
            providerCall.hangUp(new HangUpOptions()).get();
        }
    }

    @Test
    public void waitingRoomRunsItsTimeoutActionsWhenNoProviderComes() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            app.tap("visitButton");
            app.tap("start_video");
            // Up to 4 awaits, each moving the main looper clock by as much as 100 × 100 ms,
            // stopping early once the missed record appears; the assertions then require exactly
            // one missed record and no joined one.
            for (int i = 0; i < 4 && app.server.records("7", "video/missed").isEmpty(); i++) {
                RunningApp.await(() -> !app.server.records("7", "video/missed").isEmpty());
            }
            assertEquals(1, app.server.records("7", "video/missed").size());
            assertTrue(app.server.records("7", "video/joined").isEmpty());
        }
    }

    /** The provider's side of the room: connects to the consult's session and publishes. */
    private void providerConnects(android.content.Context context) throws Exception {
        // The session uses the consult's conference id, the one the member's side joins; its
        // listener keeps memberStreams in step with what the room publishes.
        provider = new Session.Builder(context, "47000042", "consult-42").setSessionListener(new Session.SessionListener() {
            public void onConnected(Session session) { }
            public void onDisconnected(Session session) { }
            public void onStreamReceived(Session session, Stream stream) { memberStreams.add(stream); }
            public void onStreamDropped(Session session, Stream stream) { memberStreams.remove(stream); }
        }).build();
        // The connect data and publisher name carry the provider's display name, which the
        // member's overlay is expected to list.
        provider.connect("{\"userName\": \"Dr. Rivera\"}");
        provider.publish(new Publisher.Builder(context).setPublisherName("{\"name\": \"Dr. Rivera\", \"label\": \"Main camera\"}").Build());
    }

    private static void click(View root, String text) {
        // Clicks every TextView whose text is exactly equal, not only the first; contentEquals
        // compares styled text by its characters.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) root.performClick();
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) click(((ViewGroup) root).getChildAt(i), text);
        }
    }

    /** The provider's side of the members server: joins or ends the consult. */
    private static void provider(String action) throws Exception {
        // A plain GET whose body is never read; if the server answers with an error status,
        // openStream throws and the test fails here.
        new URL("http://localhost:8080/video/" + action + "?conference_id=consult-42").openStream().close();
    }
}
