/*
 * Starts the whole app through RunningApp and reads screens back through SdkCore.lifecycle, which
 * must be a ScreenDatabase. A screen found by name must come with its hidden fields, field params,
 * actions and navigation steps. The raw screen JSON must stay under "screen_data", and unknown
 * names must give null.
 */
package com.gardafen.members.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.activeandroid.query.Select;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.Screen;
import com.quadaza.globalityhealth.RunningApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The screen store the app opens at its start: the app's definitions, saved from the assets and the download, loaded by name. */
@RunWith(RobolectricTestRunner.class)
public class ScreenDatabaseTest {
    @Test
    public void aDownloadedScreenLoadsByNameWithItsWholeTreeOnce() throws Exception {
        // RunningApp is AutoCloseable, so it is closed even when an assertion fails.
        try (RunningApp app = new RunningApp()) {
            assertTrue(SdkCore.lifecycle instanceof ScreenDatabase);
            Screen contact = SdkCore.lifecycle.getScreenByName("ContactUs");
            assertEquals(-1, contact.progress);
            assertEquals("topic", contact.hiddenFields.get(0).name);
            assertEquals("help", contact.hiddenFields.get(0).text);
            Field message = contact.fields.get(0);
            // Params and navigation lists are compared through toString, so both the element names
            // and their order count. One regex option gives "[TDFieldOptionRegexValidation]".
            assertEquals("[TDFieldOptionRegexValidation]", message.params.toString());
            assertEquals("/contact/messages", contact.fields.get(1).action.value);
            assertTrue(contact.fields.get(1).action.needsValidation);
            assertEquals("[TDActionNavCloseModalScreen]", contact.fields.get(2).action.preNavigation.toString());
            assertEquals("[TDActionNavPushViewController]", contact.fields.get(2).action.postNavigation.toString());
            // The screen's own JSON is kept in data under "screen_data" as a JSONObject.
            Object help = SdkCore.lifecycle.getScreenByName("Help").data.get("screen_data");
            assertTrue(((JSONObject) help).has("navigation_bar_config"));
            assertEquals("[TDScreenOptionIsHome]", SdkCore.lifecycle.getScreenByName("QuadaZaHome").params.toString());
            assertNull(SdkCore.lifecycle.getScreenByName("Nothing"));
            // A single row, though the screen is saved from both sources, shows that saving a
            // screen again replaces its row instead of adding one.
            assertEquals(1, new Select().from(Screen.class).where("name = ?", "ContactUs").execute().size());
        }
    }
}
