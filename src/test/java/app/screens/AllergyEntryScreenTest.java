/*
 * Drives the medical history screens of a signed-in app to add allergies. The click helper finds a
 * view by its visible text and clicks its nearest clickable ancestor; both tests use it to pick
 * from dialogs and search results. The food test fills the entry modal, adds, saves the history,
 * then checks the server's stored record and the return home. The drug test searches drugs, picks
 * a result and adds it from the entry screen that follows.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardafen.members.sdk.views.SwitchFieldCell;
import com.quadaza.globalityhealth.RunningApp;

import app.screens2.BaseScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** From home, the member adds a food allergy to the medical history and saves it (the stand-in keeps it and the history closes back to home), and a drug allergy through the drug search. */
@RunWith(RobolectricTestRunner.class)
public class AllergyEntryScreenTest {
    /**
     * Depth-first over the tree. The first TextView whose text equals the given text decides the
     * result, and the search does not continue past it. The result is true only if that click was
     * handled.
     */
    public static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void aFoodAllergyIsAddedSavedAndShown() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            app.tap("historyButton");
            assertTrue(app.top() instanceof MedicationAllergyScreen);
            app.tap("addAllergyLink");
            // The add link opens a dialog of allergy kinds, and the choice is made in the dialog's
            // own window.
            assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Food/Other"));
            // The entry screen opens as a modal rather than replacing the top screen.
            assertTrue(RunningApp.await(() -> app.activity.rootController.modalScreen instanceof AllergyEntryScreen));
            AllergyEntryScreen entry = (AllergyEntryScreen) app.activity.rootController.modalScreen;
            RunningApp.type(entry, "allergy_reactantName", "Peanuts");
            RunningApp.type(entry, "allergy_reaction", "Hives");
            ((SwitchFieldCell) entry.valdaLor.get("statusQuestion")).setChecked(true);
            entry.valdaLor.get("addButton").performClick();
            // Adding closes the modal and lists the new allergy on the history screen. The text is
            // compared in lower case so the list's casing does not matter.
            assertTrue(RunningApp.await(() -> app.activity.rootController.modalScreen == null && RunningApp.texts(app.top().getScreenView()).toLowerCase().contains("peanuts")));
            app.tap("saveButton");
            // The allergy reaches the server on save, and exactly one record is stored.
            assertTrue(RunningApp.await(() -> app.server.records("7", "allergies").size() == 1));
            assertEquals("Hives", app.server.records("7", "allergies").get(0).getAsJsonObject().get("reaction").getAsString());
            assertTrue(app.on("QuadaZaHome"));
        }
    }

    @Test
    public void aDrugAllergyIsSearchedThenAdded() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            app.tap("historyButton");
            app.tap("addAllergyLink");
            assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Drug"));
            assertTrue(RunningApp.await(() -> MedicalHistoryTest.modalTop(app) instanceof SearchAllergyViewController && app.idle()));
            RunningApp.type(MedicalHistoryTest.modalTop(app), "allergy_search", "penic");
            // The result row appears only after the search answers, so the click is retried until
            // it succeeds.
            assertTrue(RunningApp.await(() -> click(app.activity.getWindow().getDecorView(), "Penicillin V 250 mg tablet")));
            // Picking a drug leads to the same entry screen, on the modal stack.
            assertTrue(RunningApp.await(() -> MedicalHistoryTest.modalTop(app) instanceof AllergyEntryScreen && app.idle()));
            BaseScreen entry = MedicalHistoryTest.modalTop(app);
            RunningApp.type(entry, "allergy_reaction", "Rash");
            entry.valdaLor.get("addButton").performClick();
            assertTrue(RunningApp.await(() -> app.activity.rootController.modalScreen == null && RunningApp.texts(app.top().getScreenView()).toLowerCase().contains("penicillin")));
        }
    }
}
