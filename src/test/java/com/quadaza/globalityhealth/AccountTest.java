/*
 * Exercises the account and settings screens of a signed-in app under Robolectric. Every test
 * starts from settings(), which signs in and opens the settings landing screen. Tests then move
 * between screens by clicking the views that valdaLor returns for field names and waiting for the
 * named screen. The helpers find rows and texts by walking view trees depth first, and member
 * reads what the server stored for the signed-in email, so most tests check both what a screen
 * shows and what the server kept. Each test holds its RunningApp in try-with-resources, so the app
 * is closed even when an assertion fails.
 */
package com.quadaza.globalityhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.res.ResourceIds;
import app.screens2.BaseScreen;

import com.gardafen.members.sdk.AppPreferences;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.api.ApiClient;
import com.gardafen.members.sdk.data.rows.TableRowData;
import com.gardafen.members.sdk.views.rows.TableRow;
import com.gardafen.members.sdk.views.FormFieldView;
import com.gardafen.members.sdk.views.SwitchFieldCell;
import com.google.gson.JsonObject;

import org.junit.Test;

import app.screens.CareScreensTest;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The account jobs, from home's account button through the settings screen, against the members-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /** Taps the field and waits until the named screen is on top and settled. */
    static BaseScreen open(RunningApp app, String field, String screen) throws InterruptedException {
        // The click goes to the view valdaLor holds for the field on the current top screen. The
        // failure message carries the screen actually reached, any dialog text and the requests
        // the server saw, so a wrong turn shows where it went.
        app.top().valdaLor.get(field).performClick();
        assertTrue(field + " -> " + app.activity.getCurrentScreenName() + " " + RunningApp.dialogText() + app.server.requests,
                app.on(screen));
        // This is read after app.on succeeds, so it is the screen just reached, not the one that
        // was clicked on.
        return app.top();
    }

    static RunningApp settings() throws Exception {
        // The returned app is open and on the settings landing screen; the caller owns it and must
        // close it.
        RunningApp app = RunningApp.signedIn();
        open(app, "accountButton", "SettingsLanding");
        return app;
    }

    static void back(RunningApp app, String screen) throws InterruptedException {
        // Pops the top screen through the root controller, then requires the screen beneath it to
        // be the one named.
        app.activity.rootController.popScreen(true, false, null);
        assertTrue(app.on(screen));
    }

    /** The list's row of that title. */
    static TableRow row(View view, String title) {
        // A view matches only if it is a TableRow carrying TableRowData under the row data tag
        // with exactly that nameLabel; rows without the tag are skipped even when their text
        // agrees.
        if (view instanceof TableRow && view.getTag(ResourceIds.rowDataTag) != null
                && title.equals(((TableRowData) view.getTag(ResourceIds.rowDataTag)).nameLabel)) return (TableRow) view;
        // Children are searched depth first in index order, so of two rows with one title the
        // earlier is returned, and null means no match anywhere below.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TableRow found = row(((ViewGroup) view).getChildAt(i), title);
            if (found != null) return found;
        }
        return null;
    }

    static String text(BaseScreen screen, String field) {
        // The cast needs a FormFieldView; any other kind of view for the field throws
        // ClassCastException.
        return ((FormFieldView) screen.valdaLor.get(field)).getText();
    }

    /** Clicks the view under the root whose text is the given one. */
    static boolean click(View root, String text) {
        // Only a TextView whose whole text equals the given one matches; buttons count because
        // they extend it. The || true makes a match count as clicked even when performClick
        // reports that no click listener was called.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root.performClick() || true;
        if (root instanceof ViewGroup) {
            // The search stops at the first match, so at most one view is clicked.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (click(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Each named field of the screen is built as the view class of that simple name. */
    static void kinds(BaseScreen screen, String... fieldsAndViews) {
        // Arguments come in pairs of field and simple class name; an odd count throws
        // ArrayIndexOutOfBoundsException at the last field. Only the simple name is compared, so
        // classes with one name in different packages pass alike.
        for (int i = 0; i < fieldsAndViews.length; i += 2) {
            assertEquals(fieldsAndViews[i], fieldsAndViews[i + 1], screen.valdaLor.get(fieldsAndViews[i]).getClass().getSimpleName());
        }
    }

    static JsonObject member(RunningApp app) {
        // The server's record for the signed-in email, read directly so tests check stored values
        // rather than what a screen shows.
        return app.server.member(RunningApp.EMAIL);
    }

    @Test
    public void settingsShowVersionAndTurnDemoModeOn() throws Exception {
        try (RunningApp app = settings()) {
            // The landing screen's text must name the version and the current API base URL.
            String shown = RunningApp.texts(app.top().getScreenView());
            assertTrue(shown, shown.contains("Version") && shown.contains(ApiClient.baseUrl));
            app.top().valdaLor.get("demoModeButton").performClick();
            // The latest dialog is the one demoModeButton just opened; its Turn ON button is found
            // by text.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(click(dialog.getWindow().getDecorView(), "Turn ON"));
            // The condition is never true and the result is discarded, so this call matters only
            // for the waiting await does before the preference is read.
            RunningApp.await(() -> false);
            assertTrue(AppPreferences.Companion.peekInstance().isDemoModeEnabled());
            assertTrue(RunningApp.texts(app.top().getScreenView()).contains("ON"));
            kinds(app.top(), "rateButton", "CallToActionButton", "loveGardafen", "LoveGardafenView");
            app.top().valdaLor.get("rateButton").performClick();
            // Answering the first rate dialog with Love it! starts a view of the app's store
            // listing, built from the package name.
            assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Love it!"));
            assertEquals("the app's store listing", "market://details?id=" + app.activity.getPackageName(),
                    Shadows.shadowOf(app.activity).getNextStartedActivity().getDataString());
            // A second tap shows the rate dialog again. The other answer leads to the rate
            // questions screen instead, which is awaited rather than checked at once.
            app.top().valdaLor.get("rateButton").performClick();
            assertTrue(RunningApp.dialogText().contains("Are you loving"));
            assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "I have questions"));
            assertTrue(RunningApp.await(() -> "SettingsRateQuestions".equals(app.activity.getCurrentScreenName())));
        }
    }

    @Test
    public void aChangedPasswordIsTheOneThatSignsIn() throws Exception {
        try (RunningApp app = settings()) {
            BaseScreen screen = open(app, "passwordButton", "AccountSecurityEdit");
            RunningApp.type(screen, "old_password", RunningApp.PASSWORD);
            RunningApp.type(screen, "password", "Fresh4567!");
            RunningApp.type(screen, "password_confirmation", "Fresh4567!");
            // On the edit screen passwordButton submits the form. Getting back to the landing
            // screen means the change went through, and the server then holds the new password.
            open(app, "passwordButton", "SettingsLanding");
            assertEquals("Fresh4567!", member(app).get("password").getAsString());
        }
    }

    @Test
    public void passwordRules() throws Exception {
        try (RunningApp app = settings()) {
            BaseScreen screen = open(app, "passwordButton", "AccountSecurityEdit");
            FormFieldView confirmation = (FormFieldView) screen.valdaLor.get("password_confirmation");
            // Two faults at once: a wrong old password, and a confirmation that differs in its
            // last character.
            RunningApp.type(screen, "old_password", "not-it-at-all");
            RunningApp.type(screen, "password", "Fresh4567!");
            RunningApp.type(screen, "password_confirmation", "Fresh4567?");
            // The mismatch is caught on the device: the confirmation field shows the error and no
            // password request reaches the server.
            app.tap("passwordButton");
            assertEquals("Password Confirmation does not match Password.", confirmation.getErrorView().getText().toString());
            assertFalse(app.server.requests.contains("POST /account/password"));

            // With the confirmation fixed the local check passes and its error is hidden. The
            // request then goes out, the wrong old password is refused in a dialog, and the stored
            // password stays the original.
            RunningApp.type(screen, "password_confirmation", "Fresh4567!");
            app.tap("passwordButton");
            assertEquals(View.GONE, confirmation.getErrorView().getVisibility());
            assertTrue(RunningApp.await(() -> RunningApp.dialogText().contains("Your current password is incorrect.")));
            assertTrue("the form stays to be corrected", app.on("AccountSecurityEdit"));
            assertEquals(RunningApp.PASSWORD, member(app).get("password").getAsString());
        }
    }

    @Test
    public void anEditedProfileShowsItsNewValues() throws Exception {
        try (RunningApp app = settings()) {
            BaseScreen screen = open(app, "profileButton", "AccountProfileEdit");
            assertEquals("Ann", text(screen, "first_nm"));
            kinds(screen, "email", "FormWithSubtitleView");
            assertTrue(RunningApp.texts(screen.valdaLor.get("email")).contains(RunningApp.EMAIL));
            RunningApp.type(screen, "first_nm", "Anna");
            // 555-01 holds five digits, so saving fails on the ten-digit rule and the form stays
            // open; the dialog is dismissed before retrying.
            RunningApp.type(screen, "phone_faxes.0.phone_number", "555-01");
            app.tap("saveButton");
            assertTrue(RunningApp.await(() -> RunningApp.dialogText().contains("Phone number must have 10 digits.")));
            assertTrue("the form stays to be corrected", app.on("AccountProfileEdit"));
            app.activity.dismissDialog();
            RunningApp.type(screen, "phone_faxes.0.phone_number", "(555) 555-0199");
            open(app, "saveButton", "SettingsLanding");
            screen = open(app, "profileButton", "AccountProfileEdit");
            assertEquals("Anna", text(screen, "first_nm"));
            // The phone comes back as digits only: (555) 555-0199 is shown as 5555550199.
            assertEquals("5555550199", text(screen, "phone_faxes.0.phone_number"));
        }
    }

    @Test
    public void anEmptyRequiredFieldIsRefusedBeforeTheRequest() throws Exception {
        try (RunningApp app = settings()) {
            BaseScreen screen = open(app, "profileButton", "AccountProfileEdit");
            // Emptying a required field must block the save on the device: the screen stays, no
            // save request is sent, and the server keeps the old last name.
            RunningApp.type(screen, "last_nm", "");
            app.tap("saveButton");
            assertEquals("AccountProfileEdit", app.activity.getCurrentScreenName());
            assertFalse(app.server.requests.contains("POST /account/profile/save"));
            assertEquals("Lee", member(app).get("last_nm").getAsString());
        }
    }

    @Test
    public void contactPreferencesAreKept() throws Exception {
        try (RunningApp app = settings()) {
            BaseScreen screen = open(app, "contactPreferencesButton", "AccountContactPreferences");
            ((SwitchFieldCell) screen.valdaLor.get("text_notifications")).setChecked(true);
            // Each pair names a field and the simple class name of the view built for it, so a
            // changed field kind fails here.
            kinds(screen, "phone_calls", "CellWithCheck", "location_alerts", "MultiResponseFormCell", "topics", "FormCheckboxContainer",
                    "preferred_channel", "SelectionView", "best_time", "TimePickerView");
            // Picking the option by its shown text sets the field value to text, which is what the
            // request carries.
            click(screen.valdaLor.get("preferred_channel"), "Text message");
            ((com.gardafen.members.sdk.views.FormCheckboxContainer) screen.valdaLor.get("topics")).getOptionViews().get("billing_notices").performClick();
            // The parameters are read before saving, so they show what the form would send:
            // visit_reminders, left untouched, goes as N, and the clicked billing_notices goes as
            // Y.
            java.util.Map<?, ?> sent = screen.createRequestParams().params;
            assertEquals("text", sent.get("preferred_channel"));
            assertEquals("N", sent.get("visit_reminders"));
            assertEquals("Y", sent.get("billing_notices"));
            // best_time travels as an ISO-8601 instant, so the hour is checked after converting it
            // back into the device's zone, where it must be 10.
            assertEquals(10, java.time.Instant.parse((String) sent.get("best_time")).atZone(java.time.ZoneId.systemDefault()).getHour());
            app.tap("saveButton");
            back(app, "SettingsLanding");
            // The screen opened again must show the saved choices, with the email switch left off.
            screen = open(app, "contactPreferencesButton", "AccountContactPreferences");
            assertTrue(((SwitchFieldCell) screen.valdaLor.get("text_notifications")).isSwitchOn());
            assertFalse(((SwitchFieldCell) screen.valdaLor.get("email_notifications")).isSwitchOn());
            assertTrue(((com.gardafen.members.sdk.views.FormCheckboxContainer) screen.valdaLor.get("topics")).getOptionViews().get("billing_notices").isOptionChecked());
            assertEquals("text", ((com.gardafen.members.sdk.views.SelectionView) screen.valdaLor.get("preferred_channel")).getFieldValue());
            app.tap("phoneSettingsButton");
            // The phone settings button opens the system's details page for this app.
            assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", Shadows.shadowOf(app.activity).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void anEmergencyContactIsStoredAndAServerErrorShows() throws Exception {
        try (RunningApp app = settings()) {
            BaseScreen screen = open(app, "emergencyContactButton", "AccountEmergencyContactEdit");
            RunningApp.type(screen, "contact_nm", "Sam Lee");
            // As with the profile, a five-digit number is refused with the ten-digit message while
            // the screen stays put.
            RunningApp.type(screen, "phone_number", "555-01");
            app.tap("saveButton");
            assertTrue(RunningApp.await(() -> RunningApp.dialogText().contains("Phone number must have 10 digits.")));
            assertEquals("AccountEmergencyContactEdit", app.activity.getCurrentScreenName());
            app.activity.dismissDialog();
            RunningApp.type(screen, "phone_number", "555-555-0123");
            // A full number saves and returns to the landing screen; opening the edit screen again
            // shows the stored contact name.
            open(app, "saveButton", "SettingsLanding");
            screen = open(app, "emergencyContactButton", "AccountEmergencyContactEdit");
            assertEquals("Sam Lee", text(screen, "contact_nm"));
        }
    }

    @Test
    public void invoicesListTheMembersInvoices() throws Exception {
        try (RunningApp app = settings()) {
            BaseScreen screen = open(app, "invoicesButton", "AccountInvoicesList");
            // Both invoice titles must appear as rows of the list.
            assertNotNull(row(screen.getScreenView(), "Video visit"));
            assertNotNull(row(screen.getScreenView(), "Lab review"));
        }
    }

    @Test
    public void aBillingCardIsStoredMasked() throws Exception {
        try (RunningApp app = settings()) {
            BaseScreen screen = open(app, "billingButton", "AccountBillingEdit");
            RunningApp.type(screen, "first_nm", "Ann");
            RunningApp.type(screen, "last_nm", "Lee");
            RunningApp.type(screen, "masked_card_number", "4111 1111 1111 1111");
            RunningApp.type(screen, "exp_month", "12");
            // The 2010 expiry year lies in the past, so saving leaves an expired-card error under
            // exp_year.
            RunningApp.type(screen, "exp_year", "2010");
            RunningApp.type(screen, "zip", "12345");
            app.tap("saveButton");
            assertEquals("Your credit card is expired.", ((FormFieldView) screen.valdaLor.get("exp_year")).getErrorView().getText().toString());
            // Two years past the current one is a future date whatever day the test runs. The card
            // number is then cut to 4111, so the number is refused in a dialog.
            RunningApp.type(screen, "exp_year", String.valueOf(java.time.Year.now().getValue() + 2));
            RunningApp.type(screen, "masked_card_number", "4111");
            app.tap("saveButton");
            assertTrue(RunningApp.await(() -> RunningApp.dialogText().contains("The card number is not valid.")));
            assertTrue("the form stays to be corrected", app.on("AccountBillingEdit"));
            app.activity.dismissDialog();
            RunningApp.type(screen, "masked_card_number", "4111 1111 1111 1111");
            open(app, "saveButton", "SettingsLanding");
            screen = open(app, "billingButton", "AccountBillingEdit");
            // A saved card reads back masked to its last four digits: 4111 1111 1111 1111 becomes
            // **** 1111.
            assertEquals("**** 1111", text(screen, "masked_card_number"));
        }
    }

    @Test
    public void authorizedConsentersAreAddedAndEdited() throws Exception {
        try (RunningApp app = settings()) {
            open(app, "consentersButton", "AuthorizedConsentersList");
            // The list's footer button opens the form for a new consenter.
            CareScreensTest.footerButton(app.top().getScreenView()).performClick();
            assertTrue(app.on("AccountAuthorizedConsenterNew"));
            RunningApp.type(app.top(), "first_nm", "Joe");
            RunningApp.type(app.top(), "last_nm", "Lee");
            RunningApp.type(app.top(), "phone_number", "(555) 555-0142");
            open(app, "saveButton", "AuthorizedConsentersList");
            // Going back and opening the list again shows the saved consenter as a row titled by
            // first and last name, Joe Lee.
            back(app, "SettingsLanding");
            BaseScreen list = open(app, "consentersButton", "AuthorizedConsentersList");
            row(list.getScreenView(), "Joe Lee").performClick();
            // The result is not asserted; the checks that follow read the top screen directly.
            app.on("AuthorizedConsenterEdit");
            // The phone typed with punctuation is stored as its ten digits.
            assertEquals("5555550142", text(app.top(), "phone_number"));
            RunningApp.type(app.top(), "first_nm", "Joseph");
            open(app, "saveButton", "AuthorizedConsentersList");
            back(app, "SettingsLanding");
            list = open(app, "consentersButton", "AuthorizedConsentersList");
            // After the rename, the reopened list shows the new full name.
            assertNotNull(row(list.getScreenView(), "Joseph Lee"));
        }
    }

    @Test
    public void locationAlertsFollowTheSwitch() throws Exception {
        try (RunningApp app = settings()) {
            BaseScreen screen = open(app, "locationAlertsButton", "LocationNotifications");
            SwitchFieldCell cell = (SwitchFieldCell) screen.valdaLor.get("locationAlertsSwitch");
            // Turning the switch on first shows a tip. After Okay, a second dialog reports that
            // the required services are missing, and both the switch and the stored preference end
            // up off.
            cell.setChecked(true);
            RunningApp.await(() -> false);
            assertTrue(RunningApp.dialogText(), RunningApp.dialogText().contains("HERE'S A TIP"));
            assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Okay"));
            RunningApp.await(() -> false);
            assertTrue(RunningApp.dialogText(), RunningApp.dialogText().contains("Google Play services"));
            assertFalse("without Play Services the switch goes back off", cell.isSwitchOn());
            assertFalse(AppPreferences.Companion.peekInstance().isMonitoringLocationEnabled());
        }
    }

    @Test
    public void theBiometricsSettingShowsItIsUnavailableWithoutDeviceBiometrics() throws Exception {
        try (RunningApp app = settings()) {
            BaseScreen screen = open(app, "biometricsButton", "PinTouchIDSettings");
            String shown = RunningApp.texts(screen.getScreenView());
            assertTrue(shown, shown.contains("Use Biometrics") && shown.contains("you must first have Biometrics enabled"));
            // Without device biometrics the screen explains why, and its switch is disabled.
            assertFalse(screen.valdaLor.get("touchIDSwitch").isEnabled());
        }
    }

    @Test
    public void theHelpCentreReportsAProblemByEmail() throws Exception {
        try (RunningApp app = settings()) {
            open(app, "helpButton", "HelpCenterSettings");
            app.top().valdaLor.get("reportAProblemButton").performClick();
            assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Something does not work"));
            // The report goes out as a chooser whose EXTRA_INTENT holds the email intent; the
            // recipient is the scheme-specific part of that intent's data.
            Intent chooser = Shadows.shadowOf(app.activity).getNextStartedActivity();
            Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("support@example.com", email.getData().getSchemeSpecificPart());
            assertEquals("App problem", email.getStringExtra(Intent.EXTRA_SUBJECT));
            app.top().valdaLor.get("reportAProblemButton").performClick();
            assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Billing question"));
            email = Shadows.shadowOf(app.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("an option without its own recipient goes to the app's support address", "help@example.com", email.getData().getSchemeSpecificPart());
        }
    }

    @Test
    public void aCustomerServiceRequestIsSent() throws Exception {
        try (RunningApp app = settings()) {
            BaseScreen screen = open(app, "customerServiceButton", "CustomerServiceCategory");
            // Tapping the Billing category sends the request at once, with no further form, and
            // lands on AllSet; the server records the category as billing.
            row(screen.getScreenView(), "Billing").performClick();
            assertTrue(app.on("AllSet"));
            assertEquals("billing", app.server.records("7", "account/customer_service").get(0).getAsJsonObject().get("category").getAsString());
        }
    }

    @Test
    public void permissionsAskedThenAllSet() throws Exception {
        try (RunningApp app = settings()) {
            kinds(open(app, "permissionsButton", "Permissions"), "notNowButton", "FooterIconButton");
            View notNow = app.top().valdaLor.get("notNowButton");
            // The button is disabled, then fed a full down and up touch at (1, 1). A disabled view
            // takes the events without clicking, so the screen must not advance.
            notNow.setEnabled(false);
            notNow.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            notNow.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            assertFalse("a disabled button doesn't act", app.on("AllSet"));
            app.tap("requestServicesButton");
            // The permission is granted on the shadow application first, so any check the callback
            // makes finds it held; the grant result 0 is PackageManager.PERMISSION_GRANTED.
            Shadows.shadowOf(app.activity.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
            app.activity.onRequestPermissionsResult(12345, new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {0});
            assertTrue(app.on("AllSet"));
            kinds(app.top(), "allSetSpinner", "SpinnerFieldView");
        }
    }

    @Test
    public void anActivationCodeLeadsToSignUpOfANewMember() throws Exception {
        try (RunningApp app = settings()) {
            BaseScreen screen = open(app, "haveCodeButton", "HaveCode");
            RunningApp.type(screen, "activation_code", "nope");
            app.tap("nextButton");
            // An unknown code is refused in a dialog before a valid one is typed.
            assertTrue(RunningApp.await(() -> RunningApp.dialogText().contains("That activation code is not valid.")));
            RunningApp.type(screen, "activation_code", "qz-4821");
            screen = open(app, "nextButton", "ActivationAccount");
            View signUp = screen.valdaLor.get("signUpButton");
            // Typing the signed-in member's email as a username sets off the taken-name check
            // without any tap, and sign-up stays disabled until a free name is typed.
            RunningApp.type(screen, "username", RunningApp.EMAIL);
            assertTrue(RunningApp.await(() -> RunningApp.dialogText().contains("That username is already taken.")));
            assertFalse(signUp.isEnabled());
            RunningApp.type(screen, "username", "ben@example.com");
            assertTrue(RunningApp.await(signUp::isEnabled));
            RunningApp.type(screen, "password", "Welcome99!");
            RunningApp.type(screen, "password_confirmation", "Welcome99!");
            open(app, "signUpButton", "AllSet");
            JsonObject ben = app.server.member("ben@example.com");
            // The new member record is stored on the server under the typed username, with the
            // chosen password.
            assertEquals("43", ben.get("member_id").getAsString());
            assertEquals("Welcome99!", ben.get("password").getAsString());
        }
    }

    @Test
    public void otherWaysToActivate() throws Exception {
        try (RunningApp app = settings()) {
            open(app, "haveCodeButton", "HaveCode");
            open(app, "scanCardButton", "ActivationScanHealthCard");
            back(app, "HaveCode");
            open(app, "otherWaysButton", "ActivationCallType");
            // toggleButton flips between the call-type and authorization-login screens in both
            // directions, and each open requires the named screen to follow.
            open(app, "toggleButton", "AuthorizationLogin");
            open(app, "toggleButton", "ActivationCallType");
        }
    }

    @Test
    public void switchingServerStartsTheAppAgainOnIt() throws Exception {
        try (RunningApp app = settings()) {
            BaseScreen screen = open(app, "switchServerButton", "SwitchServer");
            FormFieldView environment = (FormFieldView) screen.valdaLor.get("environment");
            // Index 1 of the environment drop-down must resolve to Other, which makes the typed
            // other_server the address that is used.
            environment.getDropDown().setSelection(1);
            assertTrue(RunningApp.await(() -> "Other".equals(environment.getFieldValue())));
            RunningApp.type(screen, "other_server", "http://127.0.0.1:8080/");
            app.top().valdaLor.get("switchButton").performClick();
            // Switching sets both the API base URL and the stored server preference to the typed
            // address, and signs the member out, leaving no current user.
            assertEquals("http://127.0.0.1:8080/", ApiClient.baseUrl);
            assertEquals("http://127.0.0.1:8080/", AppPreferences.Companion.peekInstance().getServerUrl());
            assertEquals(null, SdkCore.currentUser);
        }
    }
}
