package oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;

import com.ixsafen.android.sdk.capture.ui.IxsafenSplashActivity;
import com.quadaza.globalityhealth.AppMainActivity;
import com.quadaza.globalityhealth.MembersServer;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationServiceConfiguration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import app.ui.ScreenParser;

/** The identity-capture and OAuth entries, started by an action of the top screen as a screen's field carries it. */
@RunWith(RobolectricTestRunner.class)
public class IdentityEntryTest {
    private MembersServer server;
    private AppMainActivity activity;

    @Before
    public void start() throws Exception {
        server = new MembersServer();
        activity = server.start();
    }

    @After
    public void stop() {
        server.close();
    }

    private IntentForResult perform(String action) throws Exception {
        activity.getCurrentScreen().performAction(ScreenParser.parseAction(new JSONObject(action)), null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void ixsafenAuthRunsTheCaptureFlowThenAsksForTheCheck() throws Exception {
        IntentForResult started = perform("{\"type\":\"ixsafenAuth\",\"data\":{\"applicant_id\":\"ap-7\",\"sdk_token\":\"tok\"}}");
        assertEquals(IxsafenSplashActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(663436, started.requestCode);

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        MembersServer.idleUntil(() -> server.request("ixsafen_create_check") != null);
        String check = server.request("screens/quadaza/ixsafen_create_check");
        assertTrue(check, check.startsWith("POST") && check.contains("\"applicant_id\":\"ap-7\""));
    }

    @Test
    public void aMissingTokenOrALeftCaptureEndsInAnError() throws Exception {
        assertNull(perform("{\"type\":\"ixsafenAuth\",\"data\":{\"applicant_id\":\"ap-7\"}}"));
        assertTrue(MembersServer.dialogText().contains("There has been an error. Please try again later."));

        IntentForResult started = perform("{\"type\":\"ixsafenAuth\",\"data\":{\"applicant_id\":\"ap-7\",\"sdk_token\":\"tok\"}}");
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, new Intent());
        MembersServer.idleUntil(() -> false);
        assertTrue(MembersServer.dialogText().contains("Complete ID verification to continue"));
        assertNull(server.request("ixsafen_create_check"));
    }

    /** The device's browser, which AppAuth opens the authorization page in. */
    private void installBrowser() {
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        PackageInfo info = new PackageInfo();
        info.packageName = browser.getPackageName();
        info.signatures = new Signature[] {new Signature("00")};
        shadowOf(activity.getPackageManager()).installPackage(info);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    @Test
    public void appAuthOpensTheAuthorizationAndItsCodeGoesToTheSuccessAction() throws Exception {
        installBrowser();
        IntentForResult started = perform("{\"type\":\"appAuth\",\"value\":\"http://localhost:8080/authorize\",\"data\":{"
                + "\"client_id\":\"members\",\"redirect_uri\":\"com.quadaza.members:/oauth\",\"token_endpoint\":\"http://localhost:8080/token\","
                + "\"state\":\"st-1\",\"scope\":\"openid\",\"oAuth_success_action\":{\"type\":\"url\",\"value\":\"oauth/complete\"}}}");
        assertEquals(123321, started.requestCode);

        AuthorizationRequest request = new AuthorizationRequest.Builder(
                new AuthorizationServiceConfiguration(Uri.parse("http://localhost:8080/authorize"), Uri.parse("http://localhost:8080/token")),
                "members", "code", Uri.parse("com.quadaza.members:/oauth")).setState("st-1").build();
        Intent result = new AuthorizationResponse.Builder(request).setAuthorizationCode("c0de").setState("st-1").build().toIntent();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        MembersServer.idleUntil(() -> server.request("oauth/complete") != null);
        String complete = server.request("oauth/complete");
        assertTrue(complete, complete.contains("\"code\":\"c0de\"") && complete.contains("\"state\":\"st-1\""));
    }
}
