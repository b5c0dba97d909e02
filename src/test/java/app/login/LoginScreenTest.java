/*
 * Starts the app without signing in, so the top screen is the login page, and checks its biometric
 * option. The member has not turned biometrics on. With the shadowed BiometricManager reporting
 * that it cannot authenticate, asking for the prompt ends in a dialog saying biometrics is
 * unavailable.
 */
package app.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.biometrics.BiometricManager;

import com.quadaza.globalityhealth.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

/** The login page the app starts on ("LoginViewController"): its biometric button. Signing in: AppStartTest. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    @Test
    public void theBiometricButtonWaitsForAMembersBiometricsAndAPromptWithoutHardwareSaysSo() throws Exception {
        try (RunningApp app = new RunningApp()) {
            LoginScreen login = (LoginScreen) app.top();
            // The third field in the login screen's definition carries the ignore option.
            assertTrue(login.screen.fields.get(2).params.contains("TDFieldOptionIgnore"));
            assertFalse(app.activity.biometricHelper.isEnabled());
            ((ShadowBiometricManager) Shadow.extract(app.activity.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
            // The action is handled directly by name rather than through a tap.
            login.handleAction("showBiometricPrompt");
            assertTrue(RunningApp.await(() -> RunningApp.dialogText().contains(
                    "Biometrics is currently unavailable on this device. Please try again another time.")));
        }
    }
}
