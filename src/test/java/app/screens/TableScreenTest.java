/*
 * Feeds a list screen a JSON answer by hand and then taps its rows. A row whose record the server
 * no longer has must show an error and stay on the list. A row with a known record must open the
 * detail screen and leave its id in the shared state.
 */
package app.screens;

import static app.screens.ListScreensTest.await;
import static app.screens.ListScreensTest.rows;
import static app.screens.ListScreensTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadaza.globalityhealth.RunningApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A list screen shows a row per list_data entry with cell data; a tapped row runs the screen's action with the row's data, and the server's errors show. */
@RunWith(RobolectricTestRunner.class)
public class TableScreenTest {
    @Test
    public void rowsFromTheListDataAndATappedRowSendsItsData() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            TableScreen list = (TableScreen) app.push("List");
            // There are three entries: two with cell data and one with only an id.
            list.onJsonReceived(new JSONObject("{\"list_data\":[{\"kind\":\"care_team\",\"id\":\"p1\",\"cell_data\":{\"title\":\"Alpha\"}},"
                    + "{\"kind\":\"doctor\",\"id\":\"9\",\"cell_data\":{\"title\":\"Gone\"}},{\"id\":\"3\"}]}"));
            assertEquals("an entry without cell data gets no row", 2, rows(list).size());
            rows(list).get(1).performClick();
            // The second row's tap reaches the server, whose error text shows in a dialog while
            // the list stays on top.
            assertTrue(RunningApp.await(() -> RunningApp.dialogText().contains("That record is no longer there.")));
            assertEquals("List", app.top().screen.name);
            rows(list).get(0).performClick();
            await(app, "Detail");
            // The tapped row's id is left in the list's shared state for the next screen.
            assertEquals("p1", list.sharedState.get("id"));
            shows(app.top().getScreenView(), "Dr. Maya Ortiz|Care team|");
        }
    }
}
