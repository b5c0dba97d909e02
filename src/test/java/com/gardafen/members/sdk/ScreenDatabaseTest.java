package com.gardafen.members.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.activeandroid.query.Select;
import com.gardafen.members.sdk.api.UrlResponse;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.Screen;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The screen store the app opens at its start: screens saved from a download and loaded by name. */
@RunWith(RobolectricTestRunner.class)
public class ScreenDatabaseTest {
    static final String PROFILE = "{\"name\":\"Profile\",\"identifier\":\"p1\",\"title\":\"%s\",\"osController\":{\"iOS\":\"FormViewController\"},"
            + "\"params\":\"TDScreenOptionA|TDScreenOptionB\",\"data\":{\"alert_title\":\"Hi\"},"
            + "\"fields\":[{\"name\":\"state\",\"type\":\"formTextField\",\"title\":\"State\",\"params\":\"TDFieldOptionIsOptional\","
            + "\"options\":[{\"text\":\"New York\",\"value\":\"NY\"},{\"text\":\"Ohio\",\"value\":\"OH\"}]},"
            + "{\"name\":\"save\",\"type\":\"callToActionButton\",\"title\":\"Save\",\"action\":{\"type\":\"url\",\"value\":\"member/update\"}}],"
            + "\"conditionals\":[{\"fieldName\":\"state\",\"type\":\"equals\",\"value\":\"OH\",\"fields\":[{\"name\":\"county\",\"type\":\"formTextField\"}]}]}";

    @Before
    public void start() throws Exception {
        FreshStart.start();
    }

    @After
    public void stop() throws Exception {
        FreshStart.reset();
    }

    private static void download(String... screens) throws Exception {
        new UrlResponse(SdkCore.appContext, new JSONObject("{\"screens\":[" + String.join(",", screens) + "]}"));
    }

    @Test
    public void aDownloadedScreenLoadsByNameWithItsWholeTree() throws Exception {
        assertTrue(SdkCore.lifecycle instanceof ScreenDatabase);
        download(String.format(PROFILE, "Profile"));
        Screen screen = SdkCore.lifecycle.getScreenByName("Profile");
        assertEquals("FormViewController", screen.osController);
        assertEquals("[TDScreenOptionA, TDScreenOptionB]", screen.params.toString());
        assertEquals("Hi", ((JSONObject) screen.data.get("screen_data")).getString("alert_title"));
        assertEquals(2, screen.fields.size());
        Field state = screen.fields.get(0);
        assertEquals("[TDFieldOptionIsOptional]", state.params.toString());
        assertEquals("OH", state.options.get(1).value);
        assertEquals("member/update", screen.fields.get(1).action.value);
        assertEquals("county", screen.conditionals.get(0).fields.get(0).name);
        assertEquals("Profile", SdkCore.lifecycle.getScreenByIdentifier("p1").name);
        assertNull(SdkCore.lifecycle.getScreenByName("Nothing"));
    }

    @Test
    public void aChangedScreenReplacesTheStoredOne() throws Exception {
        download(String.format(PROFILE, "Old"));
        download(String.format(PROFILE, "New"));
        assertEquals("New", SdkCore.lifecycle.getScreenByName("Profile").title);
        assertEquals(1, new Select().from(Screen.class).where("name = ?", "Profile").execute().size());
    }

    @Test
    public void aSensitiveScreenStaysInMemoryWhileDataIsKeptThere() throws Exception {
        SdkCore.dataManager.dataInMemory = true;
        download("{\"name\":\"Records\",\"params\":\"TDScreenOptionHasSensitiveData\",\"fields\":[{\"name\":\"dob\",\"type\":\"formTextField\"}]}");
        assertFalse(new Select().from(Field.class).where("name = ?", "dob").exists());
        assertEquals("dob", SdkCore.lifecycle.getScreenByName("Records").fields.get(0).name);
    }
}
