/*
 * Parses screen definitions given as JSON through ScreenParser and checks the Screen and Field
 * objects built from them. The first test covers defaults, split option lists, hidden fields and
 * child screens. The second checks the definition hash and that entries of the wrong kind are
 * skipped.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.Screen;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Screen definitions (JSON) as the server or the assets give them, parsed into the screens the app builds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenParserTest {
    @Test
    public void aDefinitionBecomesAScreenWithItsFieldsActionsAndChildren() throws Exception {
        // The last argument is the app version, and the null parent makes this a top-level screen.
        Screen screen = ScreenParser.parseScreen(new JSONObject("{\"name\":\"Intake\",\"title\":\"Intake\",\"backgroundColor\":\"\","
                + "\"osController\":{\"iOS\":\"FormViewController\"},\"params\":\"TDScreenOptionA|TDScreenOptionB\","
                + "\"fields\":[{\"name\":\"state\",\"type\":\"formTextField\",\"params\":\"TDFieldOptionIsOptional\","
                + "\"options\":[{\"text\":\"Ohio\",\"value\":\"OH\",\"selected\":true}]},"
                + "{\"name\":\"next\",\"type\":\"callToActionButton\",\"action\":{\"type\":\"url\",\"value\":\"intake/save\",\"method\":\"GET\","
                + "\"preNavigation\":\"TDActionNavShowHUD|TDActionNavX\"}}],"
                + "\"footerFields\":[{\"name\":\"legal\",\"type\":\"formTextLabel\"}],"
                + "\"hiddenFields\":{\"consult_id\":\"77\",\"visit_no\":3},"
                + "\"childScreens\":[{\"name\":\"IntakeStep2\",\"identifier\":\"s2\"}]}"), null, 3);
        // With no identifier given, the name is used.
        assertEquals("Intake", screen.identifier);
        // An empty background color falls back to white.
        assertEquals("white", screen.backgroundColor);
        // The iOS entry is taken as the controller.
        assertEquals("FormViewController", screen.osController);
        // A params string splits at each "|" into a list.
        assertEquals("[TDScreenOptionA, TDScreenOptionB]", screen.params.toString());
        Field state = screen.fields.get(0);
        assertEquals("formTextField", state.type);
        assertEquals("[TDFieldOptionIsOptional]", state.params.toString());
        assertEquals("OH", state.options.get(0).value);
        assertEquals(true, state.options.get(0).selected);
        // A field with no action gets a null one.
        assertNull(state.action);
        Field next = screen.fields.get(1);
        assertEquals("GET", next.action.method);
        assertEquals("[TDActionNavShowHUD, TDActionNavX]", next.action.preNavigation.toString());
        assertEquals("legal", screen.footerFields.get(0).name);
        assertEquals("consult_id", screen.hiddenFields.get(0).name);
        assertEquals("77", screen.hiddenFields.get(0).text);
        assertEquals("a number is kept as its text", "3", screen.hiddenFields.get(1).text);
        Screen child = screen.childScreens.get(0);
        assertEquals("s2", child.identifier);
        // Each child points back to the screen that held it and takes that screen's version.
        assertSame(screen, child.parentScreen);
        assertEquals(3, child.appVersion);
    }

    @Test
    public void theHashFollowsTheWholeDefinitionAndBadEntriesAreSkipped() throws Exception {
        String definition = "{\"name\":\"A\",\"fields\":[{\"name\":\"x\"}]}";
        int hash = ScreenParser.parseScreen(new JSONObject(definition), null, 1).hashCode;
        // Parsing the same text twice gives the same hash, and changing one field name changes it,
        // so the hash marks a changed definition.
        assertEquals(hash, ScreenParser.parseScreen(new JSONObject(definition), null, 1).hashCode);
        assertEquals(false, hash == ScreenParser.parseScreen(new JSONObject(definition.replace("\"x\"", "\"y\"")), null, 1).hashCode);
        List<Field> fields = new ArrayList<>();
        // The numbers and the bare string are not objects and give no field, while the two objects
        // keep their order.
        ScreenParser.parseFields(fields, new JSONArray("[1,{\"name\":\"a\"},\"b\",{\"name\":\"c\"}]"), false, null, null);
        assertEquals(2, fields.size());
        assertEquals("c", fields.get(1).name);
    }
}
