package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.hardware.biometrics.BiometricManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardafen.members.sdk.FreshStart;
import com.gardafen.members.sdk.MembersServer;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.User;
import com.gardafen.members.sdk.views.FormFieldView;
import com.quadaza.globalityhealth.AppMainActivity;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The login page the app shows at its start ("LoginViewController"): the sign-in it sends and what it does with the answer. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    static final String LOGIN = "{\"name\":\"QuadaZaLogin\",\"osController\":{\"iOS\":\"LoginViewController\"},\"fields\":["
            + "{\"name\":\"email\",\"type\":\"formTextField\",\"title\":\"Email\"},"
            + "{\"name\":\"password\",\"type\":\"formTextField\",\"title\":\"Password\",\"params\":\"TDFieldOptionSecure\"},"
            + "{\"name\":\"faceId\",\"type\":\"callToActionButton\",\"title\":\"Face ID\",\"action\":{\"type\":\"showBiometricPrompt\"}},"
            + "{\"name\":\"nextButton\",\"type\":\"callToActionButton\",\"title\":\"Next\",\"action\":{\"type\":\"url\",\"value\":\"/authentication/login\"}}]}";

    private final MembersServer server = new MembersServer();
    private AppMainActivity activity;
    private LoginScreen login;

    @Before
    public void start() throws Exception {
        server.answers.put("screens/background_download", "{\"screens\":[" + LOGIN + "]}");
        server.start();
        FreshStart.start();
        activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        waitFor(() -> activity.getCurrentScreen() instanceof LoginScreen);
        login = (LoginScreen) activity.getCurrentScreen();
    }

    @After
    public void stop() throws Exception {
        server.stop();
        FreshStart.reset();
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private void signIn(String answer) {
        server.answers.put("authentication/login", answer);
        ((FormFieldView) login.valdaLor.get("email")).getEditText().setText("ann@example.com");
        ((FormFieldView) login.valdaLor.get("password")).getEditText().setText("secret");
        login.valdaLor.get("nextButton").performClick();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void signInSendsTheFormAndTakesTheMemberHome() throws Exception {
        signIn("{\"response_data\":{\"authentication\":{\"person_id\":\"7\",\"authentication_token\":\"tok\"},"
                + "\"member\":{\"person_id\":7,\"first_nm\":\"Ann\",\"member_id\":\"42\"}},"
                + "\"screens\":[{\"name\":\"QuadaZaHome\",\"osController\":{\"iOS\":\"PlainViewController\"}}]}");
        waitFor(() -> "QuadaZaHome".equals(activity.getCurrentScreenName()));
        JSONObject body = new JSONObject(server.find("POST /authentication/login").body);
        assertEquals("ann@example.com", body.getString("email"));
        assertEquals("secret", body.getString("password"));
        User member = SdkCore.lifecycle.getCurrentUser();
        assertEquals("42", member.getMemberID());
        assertEquals("Ann", member.getFirstName());
    }

    @Test
    public void aRefusedSignInShowsTheServerErrorAndStays() throws Exception {
        signIn("{\"errors\":[\"Invalid username and/or password.\"]}");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shows(dialog.getWindow().getDecorView(), "Invalid username and/or password."));
        assertEquals("QuadaZaLogin", activity.getCurrentScreenName());
        assertNull(SdkCore.lifecycle.getCurrentUser());
    }

    @Test
    public void theBiometricButtonWaitsForAMembersBiometricsAndAPromptWithoutHardwareSaysSo() throws Exception {
        JSONObject download = new JSONObject(server.find("POST /screens/background_download").body);
        assertEquals("NONE", download.getString("supported_biometrics"));
        Field faceId = login.screen.fields.get(2);
        assertTrue(faceId.params.contains("TDFieldOptionIgnore"));
        assertEquals(false, activity.biometricHelper.isEnabled());
        ((ShadowBiometricManager) Shadow.extract(activity.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        login.handleAction("showBiometricPrompt");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "Biometrics is currently unavailable on this device. Please try again another time."));
    }
}
