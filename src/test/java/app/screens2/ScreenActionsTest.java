/*
 * Taps field actions on the contact, help and menu screens as a signed-in member and checks what
 * each did. The checks cover what the server received, which screens the stack and modal hold,
 * which permission was asked and which intents started. The phone call path goes through the
 * activity's permission result twice, denied then granted, so the order of those calls matters.
 */
package app.screens2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import com.gardafen.members.sdk.views.AuthenticatedWebView;
import com.gardafen.members.sdk.views.WebImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quadaza.globalityhealth.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The actions of a screen's fields as a signed-in member taps them: url (validated first), pre/post navigation, call, openUrl. */
@RunWith(RobolectricTestRunner.class)
public class ScreenActionsTest {
    @Test
    public void theContactFormIsValidatedFirstThenSendsItsFieldsHiddenFieldsAndMember() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            ScreenStackTest.openMenu(app, "Contact us");
            BaseScreen contact = app.activity.rootController.modalScreen;
            // The live server array is held, so sends that arrive later show up in it.
            JsonArray sent = app.server.records("7", "contact/messages");
            contact.valdaLor.get("sendButton").performClick();
            // Waits out the limit for a send that must not happen, then checks that none arrived.
            RunningApp.await(() -> !sent.isEmpty());
            assertTrue("an empty message is not sent", sent.isEmpty());

            RunningApp.type(contact, "message", "Please call me");
            contact.valdaLor.get("sendButton").performClick();
            assertTrue(RunningApp.await(() -> !sent.isEmpty()));
            JsonObject record = sent.get(0).getAsJsonObject();
            assertEquals("Please call me", record.get("message").getAsString());
            // The topic and member id are never typed; they come from the form's hidden fields and
            // the signed-in member.
            assertEquals("help", record.get("topic").getAsString());
            assertEquals(42, record.get("logged_in_member_id").getAsInt());
        }
    }

    @Test
    public void helpTopicsClosesTheModalFirstThenPushesHelp() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            ScreenStackTest.openMenu(app, "Contact us");
            app.activity.rootController.modalScreen.valdaLor.get("helpButton").performClick();
            // The modal closes before Help is pushed, so Help lands on the main stack.
            assertTrue(RunningApp.await(() -> !app.activity.rootController.hasModal() && "Help".equals(app.top().screen.name) && app.idle()));
            // The stack holds home plus Help.
            assertEquals(2, app.activity.rootController.getStackSize());
        }
    }

    @Test
    public void callAsksForThePhonePermissionThenCallsAndOpenUrlOpensTheLink() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            ScreenStackTest.openMenu(app, "Help");
            View banner = app.top().valdaLor.get("banner");
            ViewGroup list = (ViewGroup) banner.getParent();
            // The banner must be an image view followed by a plain View, and the class is compared
            // exactly, so a subclass would fail.
            assertTrue(banner instanceof WebImageView && list.getChildAt(list.indexOfChild(banner) + 1).getClass() == View.class);
            assertTrue(RunningApp.await(() -> app.server.requests.contains("GET /help/banner.png")));
            // The FAQ view loads from the test server's address.
            assertEquals("http://localhost:8080/help/faq.html", shadowOf((AuthenticatedWebView) app.top().valdaLor.get("faq")).getLastLoadedUrl());
            ShadowActivity activity = shadowOf(app.activity);
            app.tap("callButton");
            // With no permission granted yet, the tap asks for it instead of placing the call.
            ShadowActivity.PermissionsRequest request = activity.getLastRequestedPermission();
            assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
            assertEquals("the permission dialog", "android.content.pm.action.REQUEST_PERMISSIONS", activity.getNextStartedActivity().getAction());
            // A denial shows a toast and starts no call.
            app.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
            assertEquals("Phone permission denied", ShadowToast.getTextOfLatestToast());
            // A grant on the same request code places the call.
            app.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
            Intent call = activity.getNextStartedActivity();
            assertEquals(Intent.ACTION_CALL, call.getAction());
            assertEquals("tel:5555550100", call.getDataString());

            app.tap("siteButton");
            Intent link = activity.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals("http://localhost:8080/help/faq.html", link.getDataString());
            // The link opens without the app's sign-in, so the page must be served to a plain
            // connection.
            assertEquals("a browser, with no sign-in, gets the page", 200, ((java.net.HttpURLConnection) new java.net.URL(link.getDataString()).openConnection()).getResponseCode());
        }
    }
}
