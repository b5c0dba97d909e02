package com.quadaza.globalityhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gardafen.members.sdk.AppPreferences;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.utils.WaitingRoomPollingService;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.screens.VideoVisitScreen;
import app.screens.VideoVisitScreen2;
import app.screens2.BaseScreen;

/** Video visit screens and the waiting room, as ScreenFactory builds them from screen definitions a members server on this machine sends. */
@RunWith(RobolectricTestRunner.class)
public class VideoVisitTest {
    private final List<String> statusRequests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String screens;
    private AppMainActivity activity;
    private org.robolectric.android.controller.ActivityController<AppMainActivity> app;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            String path = exchange.getRequestURI().getPath(), answer = "{}";
            if (path.endsWith("screens/background_download")) {
                answer = screens;
            } else if (path.endsWith("/consult_status")) {
                statusRequests.add(body.toString(StandardCharsets.UTF_8));
                answer = "{\"consultation_id\":42,\"status_text\":\"Your provider is here\",\"consult_status\":\""
                        + (statusRequests.size() < 2 ? "Requested" : "Completed") + "\"}";
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        allowScreensDownload();
    }

    @After
    public void stopServer() {
        server.stop(0);
        allowScreensDownload();
    }

    /** The app keeps its state between tests: the screens download it throttles runs again. */
    private static void allowScreensDownload() {
        AppPreferences.peekInstance().setLastScreensLoggedInRetrieval(-1);
    }

    /** Starts the app against the server, then pushes the named screen of the download as an action from the login page does. */
    private BaseScreen show(String name, String controller, String rest) throws Exception {
        screens = "{\"screens\":[" + MembersServer.LOGIN_SCREEN + ",{\"name\":\"" + name + "\",\"osController\":{\"iOS\":\"" + controller + "\"}," + rest + "}]}";
        app = Robolectric.buildActivity(AppMainActivity.class).setup();
        activity = app.get();
        BaseScreen shown = null;
        for (int i = 0; i < 100 && (activity.getCurrentScreen() == null || (shown = Screen.loadScreenByName(activity, name)) == null); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        activity.rootController.pushScreen(shown, false);
        ShadowLooper.idleMainLooper();
        return shown;
    }

    @Test
    public void upcomingConsultOpensTheWaitingRoomButtonMinutesBeforeItsStart() throws Exception {
        VideoVisitScreen screen = (VideoVisitScreen) show("Upcoming", "UpcomingConsultViewController",
                "\"fields\":[{\"name\":\"when\",\"type\":\"formTextField\",\"text\":\"" + new DateTime().plusMinutes(5) + "\"},"
                + "{\"name\":\"start_video\",\"type\":\"callToActionButton\",\"title\":\"Start\"}],\"hiddenFields\":{\"consult_id\":\"42\"}");
        assertEquals(42, screen.consultId);
        View button = (View) screen.valdaLor.get("start_video");
        assertTrue(button.isEnabled());
        assertTrue(text(button), text(button).contains("Join Waiting Room"));
    }

    @Test
    public void videoRoomWithoutAuthDetailsForItsConsultShowsTheConnectError() throws Exception {
        BaseScreen room = show("VideoRoom", "VideoRoomViewController",
                "\"fields\":[],\"hiddenFields\":{\"consult_id\":\"42\"},\"data\":{\"video_auth_details\":{\"7\":{\"apiKey\":\"k\",\"sessionId\":\"s\",\"token\":\"t\"}}}");
        assertTrue(room instanceof VideoVisitScreen2);
        assertNull(activity.videoScreen);
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Error connecting to video call"));
    }

    @Test
    public void startedConsultPollsItsStatusAndBroadcastsItUntilTheConsultEnds() throws Exception {
        BaseScreen started = show("ConsultStarted", "ConsultationSuccessViewController",
                "\"action\":{\"type\":\"done\",\"data\":{\"start_onDemand_consult_id\":\"42\"}},"
                + "\"fields\":[{\"name\":\"done\",\"type\":\"callToActionButton\",\"title\":\"Done\",\"action\":{\"type\":\"done\"}}]");
        List<String> statuses = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getIntExtra("consultation_id", 0) + " " + intent.getStringExtra("consult_status") + " " + intent.getStringExtra("status_text"));
            }
        }, new IntentFilter("consult_status_intent"));
        AppPreferences.peekInstance().setPollingForegroundDelay(0);
        AppPreferences.peekInstance().setPollingBackgroundDelay(0);

        ((View) started.valdaLor.get("done")).performClick();
        app.pause();
        Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(WaitingRoomPollingService.class.getName(), intent.getComponent().getClassName());
        WaitingRoomPollingService service = Robolectric.buildService(WaitingRoomPollingService.class, intent).create().get();
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(List.of("42 Requested Your provider is here", "42 Completed Your provider is here"), statuses);
        android.app.Notification note = shadowOf((android.app.NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("in the background, the last status is notified and opens the app", AppMainActivity.class.getName(),
                shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(statusRequests.get(0), statusRequests.get(0).contains("\"consultation_id\":\"42\""));
    }

    private static String text(View view) {
        StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(text(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }
}
