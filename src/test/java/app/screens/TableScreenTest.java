package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import app.res.ResourceIds;
import app.screens2.MembersApp;

import com.gardafen.members.sdk.views.rows.TableRow;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A list screen shows a row (with its data) per list_data entry with cell data; a tapped row runs the screen's action with the row's data. */
@RunWith(RobolectricTestRunner.class)
public class TableScreenTest {
    static final String LIST = "{\"name\":\"Visits\",\"title\":\"Visits\",\"osController\":{\"iOS\":\"ListViewController\"},"
            + "\"action\":{\"type\":\"screen\",\"value\":\"Visit\"},\"fields\":[],\"data\":{\"list_data\":["
            + "{\"id\":\"1\",\"cell_data\":{\"title\":\"Alpha\",\"subtitle\":\"first\"}},"
            + "{\"id\":\"2\",\"cell_data\":{\"title\":\"Beta\",\"subtitle\":\"second\"}},"
            + "{\"id\":\"3\"}]}}";
    static final String VISIT = "{\"name\":\"Visit\",\"title\":\"Visit\",\"progress\":-1,\"osController\":{\"iOS\":\"VisitViewController\"},\"fields\":[]}";

    @Test
    public void rowsFromTheListDataAndATappedRowOpensItsScreen() throws Exception {
        try (MembersApp app = new MembersApp(LIST, VISIT)) {
            TableScreen list = (TableScreen) app.push("Visits");
            List<TableRow> rows = new ArrayList<>();
            collect(list.container, rows);
            assertEquals("an entry without cell data gets no row", 2, rows.size());
            rows.get(1).performClick();
            assertTrue(MembersApp.await(() -> app.top().screen.name.equals("Visit")));
            assertEquals("2", list.sharedState.get("id"));
        }
    }

    static void collect(View view, List<TableRow> rows) {
        if (view instanceof TableRow && view.getTag(ResourceIds.rowDataTag) != null) rows.add((TableRow) view);
        else if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), rows);
    }
}
