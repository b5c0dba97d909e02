/*
 * Walks the find-care screens of a signed-in app, using list helpers shared from ListScreensTest.
 * The first test finds providers through an employer and state search, opens a profile, then
 * searches and filters the full provider list. The second adds and edits a doctor, takes one from
 * the health record and removes a care team member. It checks both the rows shown and the records
 * the server stores for member "7".
 */
package app.screens;

import static app.screens.ListScreensTest.await;
import static app.screens.ListScreensTest.home;
import static app.screens.ListScreensTest.rows;
import static app.screens.ListScreensTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import app.login.EmployerSearchViewController;

import com.gardafen.members.sdk.views.SwitchFieldCell;
import com.gardafen.members.sdk.views.FooterIconButton;
import com.gardafen.members.sdk.views.rows.TableRow;
import com.quadaza.globalityhealth.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Find care from home: providers by state, by employer, searched and filtered, a profile; the member's doctors and care team. */
@RunWith(RobolectricTestRunner.class)
public class CareScreensTest {
    @Test
    public void aMemberFindsProvidersAndKeepsTheirDoctorsAndCareTeam() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            app.tap("careButton");
            app.tap("employerButton");
            EmployerSearchViewController employers = (EmployerSearchViewController) app.top();
            RunningApp.type(employers, "employer", "acme");
            // Employer results come back asynchronously, and "acme" matches two.
            assertTrue(RunningApp.await(() -> employers.resultsAdapter != null && employers.resultsAdapter.getCount() == 2));
            // Index 1 picks the second employer.
            employers.selectItem(1);
            await(app, "ConsultSearch");
            RunningApp.type(app.top(), "state", "Illinois");
            app.tap("searchButton");
            await(app, "ProviderList");
            assertEquals(2, rows(app.top()).size());
            rows(app.top()).get(0).performClick();
            await(app, "ConsultationBhProviderProfile");
            // The profile shows the provider's name followed by the specialty line.
            shows(app.top().getScreenView(), "Dr. Maya Ortiz|Family medicine, IL. Speaks English, Spanish");

            home(app);
            app.tap("careButton");
            app.tap("allProvidersButton");
            ProviderFilterScreen providers = (ProviderFilterScreen) app.top();
            // Four providers in all; searching "cardio" narrows them to one, and clearing the
            // field brings them all back.
            assertEquals(4, rows(providers).size());
            RunningApp.type(providers, "search_field", "cardio");
            assertEquals(1, rows(providers).size());
            RunningApp.type(providers, "search_field", "");
            app.tap("filter_providers_link");
            // The filters open as a modal over the provider list.
            FilterViewController filter = (FilterViewController) app.activity.rootController.modalScreen;
            ((SwitchFieldCell) filter.valdaLor.get("accepting")).setChecked(true);
            filter.valdaLor.get("saveButton").performClick();
            // Saving closes the modal and returns to the same provider screen object, which then
            // shows the filter line.
            RunningApp.await(() -> app.top() == providers && !app.activity.rootController.hasModal());
            shows(providers.container, "Filters: Accepting new patients|");
            assertEquals("the provider not accepting new patients is left out", 3, rows(providers).size());

        }
    }

    @Test
    public void doctorsAreAddedEditedAndTakenFromTheHealthRecordAndTheCareTeamShrinks() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            app.tap("careButton");
            app.tap("doctorsButton");
            await(app, "DoctorsList");
            assertEquals(0, rows(app.top()).size());
            // The empty list offers adding through its footer button.
            footerButton(app.top().container).performClick();
            await(app, "DoctorNew");
            RunningApp.type(app.top(), "first_nm", "Ines");
            RunningApp.type(app.top(), "last_nm", "Vale");
            // The dotted name addresses the number of the first phone/fax entry.
            RunningApp.type(app.top(), "phone_faxes.0.phone_number", "312-555-0111");
            app.tap("saveButton");
            await(app, "DoctorsList");
            assertEquals(1, app.server.records("7", "doctors").size());
            shows(app.top().container, "Ines Vale|");
            // The typed phone number is shown in the (312) 555-0111 form.
            shows(app.top().container, "(312) 555-0111|");

            rows(app.top()).get(0).performClick();
            await(app, "DoctorDetail");
            app.tap("editButton");
            await(app, "DoctorEdit");
            RunningApp.type(app.top(), "last_nm", "Vale-Ruiz");
            app.tap("saveButton");
            await(app, "DoctorsList");
            shows(app.top().container, "Ines Vale-Ruiz|");

            // Popping the top screen returns to the provider list, which holds the health record
            // entry point.
            app.activity.rootController.popScreen(true, false, null);
            await(app, "ProviderList");
            app.tap("ehrDoctorsButton");
            await(app, "DoctorsListEHR");
            // Picking a doctor from the health record adds it to the member's list, which now has
            // two.
            rows(app.top()).get(0).performClick();
            await(app, "DoctorsList");
            shows(app.top().container, "Ruth Kim|Dermatology");
            assertEquals(2, rows(app.top()).size());

            home(app);
            app.tap("careButton");
            app.tap("careTeamButton");
            await(app, "CareTeamMembersList");
            assertEquals(2, rows(app.top()).size());
            // The chosen row is kept so its id can be compared with the record left after removal.
            TableRow chosen = rows(app.top()).get(0);
            chosen.performClick();
            await(app, "CareTeamProfileDetailScreen");
            app.tap("removeButton");
            await(app, "CareTeamMembersList");
            assertEquals(1, rows(app.top()).size());
            assertEquals(1, app.server.records("7", "care_team").size());
            // The care team record that remains is not the one removed.
            assertNotEquals(chosen.getRowData().rawData.optString("id"), app.server.records("7", "care_team").get(0).getAsJsonObject().get("id").getAsString());
        }
    }

    /** The list's footer (add) button under the view. */
    public static View footerButton(View view) {
        // The view itself is checked before its children, and null means no footer button exists
        // below it.
        if (view instanceof FooterIconButton) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = footerButton(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
