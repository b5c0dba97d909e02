/*
 * Hands one filter map to the provider list's onAction twice. The first time the list itself is
 * the sender, which must change nothing. The second time the sender is a filter screen loaded by
 * name, which must sum the filters up, narrow the rows, and pass the choices on in a field's
 * action data.
 */
package app.screens;

import static app.screens.ListScreensTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gardafen.members.sdk.data.Screen;
import com.quadaza.globalityhealth.RunningApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The provider list takes filters from its filter screen only, sums them up (display texts for flags, counts for lists with a display name, values otherwise) and narrows the providers. */
@RunWith(RobolectricTestRunner.class)
public class ProviderFilterScreenTest {
    @Test
    public void filterResultsAreSummedUpAndNarrowTheProviders() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            app.tap("careButton");
            app.tap("allProvidersButton");
            ProviderFilterScreen screen = (ProviderFilterScreen) app.top();
            HashMap<String, Object> filters = new HashMap<>();
            filters.put("accepting", "Y");
            filters.put("languages", new ArrayList<>(List.of("Spanish", "Korean")));
            filters.put("gender", new ArrayList<>(List.of("Female")));
            // The sender here is the list itself, not a filter screen.
            screen.onAction(screen, filters);
            assertEquals("results from another screen are ignored", 4, rows(screen).size());
            screen.onAction(Screen.loadScreenByName(app.activity, "ConsultationBhNewProviderFilter"), filters);
            // The "Y" flag becomes its display text, the two languages become a count, and the
            // gender list shows its value.
            assertTrue(RunningApp.texts(screen.container).contains("Filters: Accepting new patients, female, 2 languages|"));
            assertEquals("providers not accepting new patients are left out", 3, rows(screen).size());
            // The second field's action carries the chosen filters for its next request.
            assertTrue(screen.screen.fields.get(1).action.data.has("selected_filters"));
        }
    }
}
