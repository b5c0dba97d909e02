package app.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import app.ui.DownloadController;
import app.ui.DownloadController.DownloadStatus;

import com.gardafen.members.sdk.AppPreferences;
import com.gardafen.members.sdk.FreshStart;
import com.gardafen.members.sdk.MembersServer;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.api.UrlResponse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The download at the app's start: settings (colours, translations) and the screens, through the operations queue. */
@RunWith(RobolectricTestRunner.class)
public class StartupDownloadTest {
    private final MembersServer server = new MembersServer();
    private final List<UrlResponse> screens = new CopyOnWriteArrayList<>();
    private final LinkedBlockingQueue<DownloadStatus> statuses = new LinkedBlockingQueue<>();

    @Before
    public void start() throws Exception {
        server.start();
        FreshStart.start();
        SdkCore.errorColor = null;
        SdkCore.secondaryColor = null;
    }

    @After
    public void stop() throws Exception {
        server.stop();
        FreshStart.reset();
    }

    private DownloadStatus download() throws Exception {
        DownloadController controller = new DownloadController(SdkCore.appContext);
        controller.setStatusListener(statuses::add);
        controller.startDownload(screens::add, settings -> { });
        assertEquals(DownloadStatus.IN_PROGRESS, statuses.take());
        return statuses.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void settingsAndScreensArriveAndTheScreensAreThrottled() throws Exception {
        server.answers.put("settings", "{\"colors\":{\"error_color\":\"#FF0000\",\"primary_color\":\"00FF00\",\"secondary_color\":\"bad\"},"
                + "\"translations\":{\"Sign in\":\"Entrar\",\"Hello %@\":\"Hola %@\"}}");
        server.answers.put("screens/background_download", "{\"screens\":[{\"name\":\"Welcome\",\"title\":\"Hi\"}]}");
        assertEquals(DownloadStatus.READY, download());
        assertEquals(Color.RED, (int) SdkCore.errorColor);
        assertEquals(Color.GREEN, (int) SdkCore.primaryColor);
        assertNull(SdkCore.secondaryColor);
        assertEquals("Entrar", SdkCore.config.localize("Sign in"));
        assertEquals("Hola Ann", SdkCore.config.localize("Hello %s", "Ann"));
        assertEquals(1, screens.size());
        assertEquals("Hi", SdkCore.lifecycle.getScreenByName("Welcome").title);

        assertEquals(DownloadStatus.READY, download());
        assertEquals(2, server.requests.stream().filter(r -> r.line.equals("POST /settings")).count());
        assertEquals(1, server.requests.stream().filter(r -> r.line.equals("POST /screens/background_download")).count());
        assertEquals(1, screens.size());
    }

    @Test
    public void aFailedSettingsCallEndsTheDownloadInError() throws Exception {
        server.answers.put("settings", "500 {}");
        assertEquals(DownloadStatus.ERROR, download());
        assertNull(SdkCore.errorColor);
        assertTrue(server.find("POST /screens/background_download") != null);
    }

    // Below, a minute since the last screens download: the general screens wait (30 minutes), the member's are due
    // (30 s), so the two tasks can't race on their shared timestamp.
    @Test
    public void aSignedInMembersScreensComeWithTheirIdAndDemoMode() throws Exception {
        new UrlResponse(SdkCore.appContext, new JSONObject("{\"response_data\":{\"member\":{\"person_id\":7,\"member_id\":\"42\"}}}"));
        AppPreferences.peekInstance().setDemoModeEnabled(true);
        AppPreferences.peekInstance().setLastScreensLoggedInRetrieval(System.currentTimeMillis() - 60_000);
        server.answers.put("screens/logged_in_background_download", "{\"screens\":[{\"name\":\"MyPlan\",\"title\":\"Plan\"}]}");
        assertEquals(DownloadStatus.READY, download());
        JSONObject body = new JSONObject(server.find("POST /screens/logged_in_background_download").body);
        assertEquals("42", body.getString("logged_in_member_id"));
        assertEquals("1", body.getString("demo_mode_enabled"));
        assertEquals("Plan", SdkCore.lifecycle.getScreenByName("MyPlan").title);
        assertEquals("only the member's screens: the general ones wait out their 30 minutes", 1, screens.size());
    }

    @Test
    public void aSignedInMemberWithoutAnIdGetsNoScreensOfTheirOwn() throws Exception {
        new UrlResponse(SdkCore.appContext, new JSONObject("{\"response_data\":{\"member\":{\"person_id\":7}}}"));
        AppPreferences.peekInstance().setLastScreensLoggedInRetrieval(System.currentTimeMillis() - 60_000);
        assertEquals(DownloadStatus.ERROR, download());
        assertNull(server.find("POST /screens/logged_in_background_download"));
    }
}
