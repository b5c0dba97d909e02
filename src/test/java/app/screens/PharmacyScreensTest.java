/*
 * Drives one signed-in app session through the pharmacy screens in a fixed order, and each step
 * waits for the named screen before acting on it. The first part adds a pharmacy by phone number
 * and then removes it, which leaves an empty list. The later parts search by ZIP code, pick a
 * result, and then check that the map and manual entry reflect the chosen pharmacy, so each
 * section depends on the state the one before it left.
 */
package app.screens;

import static app.screens.CareScreensTest.footerButton;
import static app.screens.ListScreensTest.await;
import static app.screens.ListScreensTest.home;
import static app.screens.ListScreensTest.rows;
import static app.screens.ListScreensTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.gardafen.members.sdk.views.TagLabel;
import com.quadaza.globalityhealth.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The member's pharmacy from home: found near a ZIP code (list and templated map), picked and chosen, shown on the map, by phone, entered by hand, removed. */
@RunWith(RobolectricTestRunner.class)
public class PharmacyScreensTest {
    @Test
    public void aMemberChoosesFindsAndRemovesTheirPharmacies() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            app.tap("pharmacyButton");
            footerButton(app.top().container).performClick();
            await(app, "PharmacyAddSearch");
            // The add search form is filled by phone number; tapping add then lands on the list
            // that shows the matched pharmacy.
            RunningApp.type(app.top(), "phone_faxes.0.phone_number", "(212) 555-0142");
            app.tap("addButton");
            await(app, "PharmacyList");
            shows(app.top().container, "Hudson Chemists|");
            TagLabel tag = RunningApp.find(app.top().container, TagLabel.class);
            tag.setText("24/7");
            // A tag that gets new text after layout must end up with its width equal to its
            // layout-params width; the condition is retried through await rather than checked
            // once.
            assertTrue("the laid-out tag takes its new text's size", RunningApp.await(() -> tag.getWidth() == tag.getLayoutParams().width));
            rows(app.top()).get(0).performClick();
            await(app, "PharmacyDetail");
            shows(app.top().container, "Hudson Chemists|");
            shows(app.top().container, "40 Grand St");
            app.tap("removeButton");
            await(app, "PharmacyList");
            assertEquals(0, rows(app.top()).size());
            assertEquals("no spinner over the empty list", View.GONE, app.top().progressView.getVisibility());
            // The removal must reach the server as well: its pharmacies records for "7" are empty.
            assertEquals(0, app.server.records("7", "pharmacies").size());

            app.tap("searchButton");
            await(app, "PharmacySearch");
            RunningApp.type(app.top(), "postal", "62702");
            app.tap("searchButton");
            await(app, "PharmacyMap");
            // A search from 62702 must return two rows; the second one, picked next, is Lakeside
            // Pharmacy.
            assertEquals("the two pharmacies near 627..", 2, rows(app.top()).size());
            rows(app.top()).get(1).performClick();
            await(app, "PharmacyMapDetail");
            shows(app.top().container, "Lakeside Pharmacy|");
            app.tap("selectButton");
            await(app, "PharmacyList");
            // Selecting the map result stores it on the server by its pharmacy id, rx2, as the
            // first record.
            assertEquals("rx2", app.server.records("7", "pharmacies").get(0).getAsJsonObject().get("pharmacy_id").getAsString());
            shows(app.top().container, "Lakeside Pharmacy|");

            home(app);
            app.tap("pharmacyButton");
            app.tap("searchMapButton");
            RunningApp.type(app.top(), "postal", "10013");
            app.tap("searchButton");
            // A search started from the map button with 10013 opens the templated map variant
            // rather than the plain one.
            await(app, "PharmacyMapTemplated");
            shows(app.top().container, "Hudson Chemists|");

            home(app);
            app.tap("pharmacyButton");
            app.tap("mapButton");
            await(app, "Map");
            // The handler's list is private, so reflection reads it from the top screen, which
            // therefore has to be a PharmacyMapHandler.
            java.lang.reflect.Field held = PharmacyMapHandler.class.getDeclaredField("pharmacies");
            held.setAccessible(true);
            assertEquals("the map holds the listed pharmacy's address", 1, ((java.util.List<?>) held.get(app.top())).size());
            // (?s) lets .* run across line breaks, so the entry's text may spread street, city and
            // name over several lines, as long as the parenthesised name closes it.
            assertTrue(((java.util.List<?>) held.get(app.top())).get(0).toString().matches("(?s)9 Shore Rd.*Springfield.* \\(Lakeside Pharmacy\\)"));
            // Popping the map returns to the pharmacy list, where manual entry starts.
            app.activity.rootController.popScreen(true, false, null);
            await(app, "PharmacyList");
            app.tap("manualButton");
            await(app, "ManualPharmacy");
            RunningApp.type(app.top(), "manual_pharmacy.pharmacy_nm", "Hilltop Apothecary");
            RunningApp.type(app.top(), "manual_pharmacy.address.city", "Peoria");
            app.tap("saveButton");
            await(app, "PharmacyList");
            shows(app.top().container, "Hilltop Apothecary|");
        }
    }
}
