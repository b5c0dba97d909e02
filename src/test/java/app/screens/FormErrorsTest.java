/*
 * Walks through four care and pharmacy forms with input they refuse, returning home between them
 * with ListScreensTest.home. assertError waits for the error dialog and then confirms that the
 * same screen is still on top. Record counts for member "7" confirm that nothing was stored.
 */
package app.screens;

import static app.screens.CareScreensTest.footerButton;
import static app.screens.ListScreensTest.await;
import static app.screens.ListScreensTest.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadaza.globalityhealth.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the care and pharmacy forms send wrong: the server's error shows, the form stays and nothing is stored. */
@RunWith(RobolectricTestRunner.class)
public class FormErrorsTest {
    @Test
    public void refusedFormsShowTheErrorAndStay() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            app.tap("careButton");
            app.tap("searchButton");
            // A state the search does not accept is answered with an error dialog after the second
            // search tap.
            RunningApp.type(app.top(), "state", "Texas");
            app.tap("searchButton");
            assertError(app, "ConsultSearch", "State field is invalid");

            home(app);
            app.tap("careButton");
            app.tap("doctorsButton");
            await(app, "DoctorsList");
            footerButton(app.top().container).performClick();
            await(app, "DoctorNew");
            // Only a first name is typed, so saving is refused.
            RunningApp.type(app.top(), "first_nm", "Ines");
            app.tap("saveButton");
            assertError(app, "DoctorNew", "Enter the doctor's first and last name.");
            assertEquals(0, app.server.records("7", "doctors").size());

            home(app);
            app.tap("pharmacyButton");
            footerButton(app.top().container).performClick();
            await(app, "PharmacyAddSearch");
            // A phone number that matches no pharmacy.
            RunningApp.type(app.top(), "phone_faxes.0.phone_number", "(999) 555-0000");
            app.tap("addButton");
            assertError(app, "PharmacyAddSearch", "No pharmacy has that phone number.");
            assertEquals(0, app.server.records("7", "pharmacies").size());

            home(app);
            app.tap("pharmacyButton");
            app.tap("manualButton");
            // Saving the empty manual form keeps it on top; no error text is checked for this one.
            app.tap("saveButton");
            assertEquals("ManualPharmacy", app.top().screen.name);
            assertEquals(0, app.server.records("7", "pharmacies").size());
        }
    }

    static void assertError(RunningApp app, String screen, String error) throws InterruptedException {
        // The dialog text is used as the failure message, so a wrong or missing error shows what
        // was actually displayed.
        assertTrue(RunningApp.dialogText(), RunningApp.await(() -> RunningApp.dialogText().contains(error)));
        // Pauses first, so that any screen change after the error would already have happened
        // before the name check.
        RunningApp.await(() -> false);
        assertEquals(screen, app.top().screen.name);
    }
}
