package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.screens2.MembersApp;

import com.gardafen.members.sdk.views.FormFieldView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The password change form: its button's action needs a valid form, so a confirmation that differs stops the request and shows its error. */
@RunWith(RobolectricTestRunner.class)
public class PasswordScreenTest {
    static final String PASSWORD = "{\"name\":\"Password\",\"title\":\"Password\",\"progress\":-1,\"osController\":{\"iOS\":\"AccountSecurityEditViewController\"},\"fields\":["
            + "{\"name\":\"intro\",\"type\":\"text\",\"title\":\"Change your password\"},"
            + "{\"name\":\"old_password\",\"type\":\"formTextField\",\"title\":\"Old\"},"
            + "{\"name\":\"password\",\"type\":\"formTextField\",\"title\":\"New\"},"
            + "{\"name\":\"password_confirmation\",\"type\":\"formTextField\",\"title\":\"Confirm\"},"
            + "{\"name\":\"verification_response\",\"type\":\"formTextField\",\"title\":\"Answer\"},"
            + "{\"name\":\"passwordButton\",\"type\":\"callToActionButton\",\"title\":\"Save\","
            + "\"action\":{\"type\":\"url\",\"value\":\"/members/password\",\"needsValidation\":true}}]}";

    @Test
    public void aConfirmationThatDiffersStopsTheRequestAndShowsItsError() throws Exception {
        try (MembersApp app = new MembersApp(PASSWORD)) {
            PasswordScreen screen = (PasswordScreen) app.push("Password");
            FormFieldView password = (FormFieldView) screen.valdaLor.get("password");
            FormFieldView confirmation = (FormFieldView) screen.valdaLor.get("password_confirmation");
            ((FormFieldView) screen.valdaLor.get("old_password")).getEditText().setText("old-secret1");
            password.getEditText().setText("new-secret1");
            confirmation.getEditText().setText("new-secret2");
            screen.valdaLor.get("passwordButton").performClick();
            MembersApp.await(() -> false);
            assertFalse(app.requests.toString().contains("members/password"));
            assertEquals(View.VISIBLE, confirmation.getErrorView().getVisibility());
            assertEquals("Password Confirmation does not match Password.", confirmation.getErrorView().getText().toString());

            confirmation.getEditText().setText("new-secret1");
            screen.valdaLor.get("passwordButton").performClick();
            assertTrue(MembersApp.await(() -> app.requests.stream().anyMatch(r -> r.startsWith("POST /members/password") && r.contains("new-secret1"))));
            assertEquals(View.GONE, confirmation.getErrorView().getVisibility());
        }
    }
}
