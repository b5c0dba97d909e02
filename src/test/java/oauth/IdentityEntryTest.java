/*
 * Drives an OAuth sign-in through AppAuth with the device's parts played by the test: a browser is
 * registered, the app's authorization request is followed to the provider's redirect by a direct
 * HTTP request, and the redirect is delivered to AppAuth's activities the way Android would. The
 * app's activity then gets AppAuth's result, and the test waits for the members server to record
 * the completed link with the request's state and scope.
 */
package oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.quadaza.globalityhealth.RunningApp;

import java.net.HttpURLConnection;
import java.net.URL;

import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.RedirectUriReceiverActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The OAuth sign-in as a member reaches it from home: the provider's code goes to the success action on the members server. */
@RunWith(RobolectricTestRunner.class)
public class IdentityEntryTest {
    /** The device's browser, which AppAuth opens the authorization page in. */
    private static void installBrowser(RunningApp app) {
        // A package plus an activity matching VIEW intents in the browsable and default categories
        // for http and https, which is what a browser lookup through this package manager finds.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        PackageInfo info = new PackageInfo();
        info.packageName = browser.getPackageName();
        info.signatures = new Signature[] {new Signature("00")};
        shadowOf(app.activity.getPackageManager()).installPackage(info);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(app.activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    @Test
    public void theProvidersCodeForTheRequestsStateGoesToTheSuccessAction() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            installBrowser(app);
            app.tap("identityButton");
            app.tap("oauthButton");
            IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
            // The app starts AppAuth's management activity for result with this request code; its
            // intent is reused below.
            assertEquals(123321, started.requestCode);

            // The device: AppAuth's activity opens the provider's page in the browser, which follows it to the redirect.
            ActivityController<AuthorizationManagementActivity> auth = Robolectric.buildActivity(AuthorizationManagementActivity.class, started.intent).setup();
            // Rather than render the page, the test opens the URL the browser was sent to and
            // stops at the first response.
            HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(auth.get()).getNextStartedActivity().getDataString()).openConnection();
            page.setInstanceFollowRedirects(false);
            // A 302 whose Location header carries the redirect URI with the provider's code.
            assertEquals(302, page.getResponseCode());
            Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location"))).addCategory(Intent.CATEGORY_BROWSABLE);
            // Confirms the app's intent filters route the redirect to AppAuth's receiver activity.
            assertEquals(RedirectUriReceiverActivity.class.getName(), app.activity.getPackageManager().resolveActivity(redirect, 0).activityInfo.name);
            RedirectUriReceiverActivity receiver = Robolectric.buildActivity(RedirectUriReceiverActivity.class, redirect).create().get();
            // The receiver forwards to the management activity; pausing, handing it the new intent
            // and resuming mirrors Android delivering to an activity already running.
            auth.pause().newIntent(shadowOf(receiver).getNextStartedActivity()).resume();
            // Its result goes back to the app's activity as the answer to the original request.
            shadowOf(app.activity).receiveResult(started.intent, shadowOf(auth.get()).getResultCode(), shadowOf(auth.get()).getResultIntent());

            // Awaited because the server call finishes some time after the result is delivered.
            assertTrue(RunningApp.await(() -> app.server.records("7", "oauth/complete").size() == 1));
            JsonObject link = app.server.records("7", "oauth/complete").get(0).getAsJsonObject();
            assertEquals("identity-link", link.get("state").getAsString());
            assertEquals("openid profile", link.get("scope").getAsString());
        }
    }
}
