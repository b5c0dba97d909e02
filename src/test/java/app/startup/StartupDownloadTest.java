/*
 * Starts the app against the test server and counts the requests it makes on a first start and on
 * a restart. The counts show which downloads run on every start and which wait until enough time
 * has passed since the last one.
 */
package app.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.gardafen.members.sdk.AppPreferences;
import com.gardafen.members.sdk.SdkCore;
import com.quadaza.globalityhealth.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The download at the app's start from the members-server stand-in: settings, the screens, and a stored member's own screens. */
@RunWith(RobolectricTestRunner.class)
public class StartupDownloadTest {
    @Test
    public void settingsAndScreensArriveAndTheScreensAreThrottledOnTheNextStart() throws Exception {
        // The app is not signed in, so startup runs with no member.
        try (RunningApp app = new RunningApp()) {
            // These colors come from the downloaded settings.
            assertEquals(Color.parseColor("#C62828"), (int) SdkCore.errorColor);
            assertEquals(Color.parseColor("#1F5FA8"), (int) SdkCore.primaryColor);
            assertEquals("Help", SdkCore.lifecycle.getScreenByName("Help").title);
            app.restart();
            assertEquals("QuadaZaLogin", app.activity.getCurrentScreenName());
            // Settings are posted on each of the two starts.
            assertEquals(2, count(app, "POST /settings"));
            // Screens were downloaded on the first start only.
            assertEquals("the screens wait out their 30 minutes", 1, count(app, "POST /screens/background_download"));
        }
    }

    // A minute after the last screens download: the general screens wait (30 minutes), the member's are due (30 s).
    @Test
    public void aStoredMemberStartsOnHomeWithTheirOwnScreens() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            // Sets the last member-screens download to one minute ago.
            AppPreferences.peekInstance().setLastScreensLoggedInRetrieval(System.currentTimeMillis() - 60_000);
            app.restart();
            assertTrue(RunningApp.await(() -> "QuadaZaHome".equals(app.activity.getCurrentScreenName())));
            // The member's screens are due again, so the restart fetches them once.
            assertEquals(1, count(app, "POST /screens/logged_in_background_download"));
            assertEquals(1, app.activity.rootController.getStackSize());
            assertEquals("42", SdkCore.currentUser.getMemberID());
        }
    }

    static long count(RunningApp app, String request) {
        return app.server.requests.stream().filter(request::equals).count();
    }
}
