package app.videoroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardafen.members.sdk.data.Screen;
import com.quadaza.globalityhealth.AppMainActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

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

/** Video visit screens as ScreenFactory builds them from screen definitions a members server on this machine sends. */
@RunWith(RobolectricTestRunner.class)
public class VideoVisitTest {
    private HttpServer server;
    private String screens;
    private AppMainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = (exchange.getRequestURI().getPath().endsWith("screens/background_download") ? screens : "{}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Starts the app against the server, then shows the named screen as a push from the login page does. */
    private BaseScreen show(String name, String screen) throws Exception {
        screens = "{\"screens\":[{\"name\":\"QuadaZaLogin\",\"osController\":{\"iOS\":\"LoginViewController\"},\"fields\":[]}," + screen + "]}";
        activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        for (int i = 0; i < 100 && activity.getCurrentScreen() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        BaseScreen shown = Screen.loadScreenByName(activity, name);
        activity.rootController.pushScreen(shown, false);
        ShadowLooper.idleMainLooper();
        return shown;
    }

    @Test
    public void upcomingConsultOpensTheWaitingRoomButtonMinutesBeforeItsStart() throws Exception {
        VideoVisitScreen screen = (VideoVisitScreen) show("Upcoming", "{\"name\":\"Upcoming\",\"osController\":{\"iOS\":\"UpcomingConsultViewController\"},"
                + "\"fields\":[{\"name\":\"when\",\"type\":\"formTextField\",\"text\":\"" + new DateTime().plusMinutes(5) + "\"},"
                + "{\"name\":\"start_video\",\"type\":\"callToActionButton\",\"title\":\"Start\"}],\"hiddenFields\":{\"consult_id\":\"42\"}}");
        assertEquals(42, screen.consultId);
        View button = (View) screen.valdaLor.get("start_video");
        StringBuilder label = new StringBuilder();
        collect(button, label);
        assertTrue(button.isEnabled());
        assertTrue(label.toString(), label.toString().contains("Join Waiting Room"));
    }

    @Test
    public void videoRoomWithoutAuthDetailsShowsTheConnectError() throws Exception {
        assertTrue(show("VideoRoom", "{\"name\":\"VideoRoom\",\"osController\":{\"iOS\":\"VideoRoomViewController\"},\"fields\":[],"
                + "\"hiddenFields\":{\"consult_id\":\"42\"},\"data\":{\"video_auth_details\":{\"7\":{}}}}") instanceof VideoVisitScreen2);
        assertNull(activity.videoScreen);
        assertTrue(text(ShadowDialog.getLatestDialog()).contains("Error connecting to video call"));
    }

    private static String text(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }
}
