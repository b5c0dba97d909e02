/*
 * Drives the medication flow through the running app. It goes from home into the history, then to
 * a search modal whose picked result opens the add form, then makes a failed add with no
 * frequency, a good add, and a save that the test server records. The checks read the modal's top
 * screen, the server's "medications" and "allergies" records, and the texts on screen. Each step
 * therefore waits for its screen before acting.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gardafen.members.sdk.views.FormFieldView;
import com.gardafen.members.sdk.views.SwitchFieldCell;
import com.google.gson.JsonObject;
import com.quadaza.globalityhealth.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.screens2.BaseScreen;

/** From home the member finds a medication by search and adds it to the history: an empty frequency blocks the add; the saved history keeps it and shows it again from home. */
@RunWith(RobolectricTestRunner.class)
public class MedicalHistoryTest {
    /** The top screen of the open modal, else null. */
    public static BaseScreen modalTop(RunningApp app) {
        // Only a modal has a stack of its own, so with none open there is no top screen to report.
        BaseScreen modal = app.activity.rootController.modalScreen;
        return modal == null ? null : modal.screenStackController.getTopScreen();
    }

    @Test
    public void aMedicationIsSearchedAddedAndSaved() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            app.tap("historyButton");
            app.tap("addMedicineLink");
            // Taps start transitions, so await polls until the search screen is on top and the app
            // is idle before anything is typed into it.
            assertTrue(RunningApp.await(() -> modalTop(app) instanceof SearchMedicationViewController && app.idle()));
            RunningApp.type(modalTop(app), "drug_search", "metf");
            // The result row appears only after the search answers, so the click is retried until
            // a view with that text is found in the window.
            assertTrue(RunningApp.await(() -> AllergyEntryScreenTest.click(app.activity.getWindow().getDecorView(), "Metformin 500 mg tablet")));
            assertTrue(RunningApp.await(() -> modalTop(app) instanceof MedicationAddHandler && app.idle()));
            BaseScreen add = modalTop(app);
            RunningApp.type(add, "medication_dosage", "500 mg");
            ((SwitchFieldCell) add.valdaLor.get("statusQuestion")).setChecked(true);
            add.valdaLor.get("addButton").performClick();
            // The condition never holds, so this only waits out await's limit and lets the
            // rejected add finish. Its result is ignored.
            RunningApp.await(() -> false);
            assertEquals(FormFieldView.FormStatus.Error, ((FormFieldView) add.valdaLor.get("medication_frequency")).getFormStatus());
            // A failed add leaves the same form on top, still open for the frequency.
            assertTrue(modalTop(app) == add);
            RunningApp.type(add, "medication_frequency", "Twice a day");
            add.valdaLor.get("addButton").performClick();
            // A good add closes the modal and puts the medication on the history screen before
            // anything is saved.
            assertTrue(RunningApp.await(() -> modalTop(app) == null && RunningApp.texts(app.top().getScreenView()).toLowerCase().contains("metformin 500 mg tablet")));
            app.tap("saveButton");
            // The save is done once the server holds exactly one medication and home is back on
            // top.
            assertTrue(RunningApp.await(() -> app.server.records("7", "medications").size() == 1 && "QuadaZaHome".equals(app.activity.getCurrentScreenName())));
            JsonObject medication = app.server.records("7", "medications").get(0).getAsJsonObject();
            assertEquals("RX1005", medication.get("drug_cd").getAsString());
            assertEquals("500 mg", medication.get("drug_quantity").getAsString());
            JsonObject allergy = new JsonObject();
            allergy.addProperty("reactant", "Peanuts");
            allergy.addProperty("reaction", "Hives");
            // This is added straight to the server, so the reopened history must show what it
            // fetches and not only what the app itself saved.
            app.server.records("7", "allergies").add(allergy);
            app.tap("historyButton");
            assertTrue(app.on("MedicalHistory"));
            String shown = RunningApp.texts(app.top().getScreenView()).toLowerCase();
            // Dosage and frequency must show together on one line. Passing the shown text as the
            // message puts it in any failure report.
            assertTrue(shown, shown.contains("metformin 500 mg tablet") && shown.contains("500 mg, twice a day") && shown.contains("peanuts") && shown.contains("hives"));
        }
    }
}
