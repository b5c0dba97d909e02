package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.screens2.BaseScreen;
import app.screens2.MembersApp;

import com.gardafen.members.sdk.views.FormFieldView;
import com.gardafen.members.sdk.views.SwitchFieldCell;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The allergy entry form hands the allergy typed in to the medical history's listener, then goes back to the medical history. */
@RunWith(RobolectricTestRunner.class)
public class AllergyEntryScreenTest {
    static final String HISTORY = "{\"name\":\"MyMedicalHistory\",\"title\":\"History\",\"osController\":{\"iOS\":\"HistoryViewController\"},\"fields\":[]}";
    static final String ENTRY = "{\"name\":\"AddAllergyOther\",\"title\":\"Allergy\",\"progress\":-1,\"osController\":{\"iOS\":\"AddAllergyViewController\"},\"fields\":["
            + "{\"name\":\"allergy_reactantName\",\"type\":\"formTextField\",\"title\":\"Allergy\"},"
            + "{\"name\":\"allergy_reaction\",\"type\":\"formTextField\",\"title\":\"Reaction\"},"
            + "{\"name\":\"statusQuestion\",\"type\":\"cellWithSwitch\",\"title\":\"Still allergic\"},"
            + "{\"name\":\"addButton\",\"type\":\"callToActionButton\",\"title\":\"Add\"}]}";

    @Test
    public void theTypedAllergyGoesToTheListenerAndTheFormReturns() throws Exception {
        try (MembersApp app = new MembersApp(HISTORY, ENTRY)) {
            BaseScreen history = app.push("MyMedicalHistory");
            BaseScreen entry = app.push("AddAllergyOther");
            List<Object> got = new ArrayList<>();
            entry.screen.delegate = (MedicationAllergyScreen.AllergySelectListener) (reactant, type, code, reaction, selected, active) ->
                    got.addAll(Arrays.asList(reactant, type, code, reaction, selected, active));
            ((FormFieldView) entry.valdaLor.get("allergy_reactantName")).getEditText().setText("Peanuts");
            ((FormFieldView) entry.valdaLor.get("allergy_reaction")).getEditText().setText("Hives");
            ((SwitchFieldCell) entry.valdaLor.get("statusQuestion")).setChecked(true);
            entry.valdaLor.get("addButton").performClick();
            assertEquals(Arrays.asList("Peanuts", "Peanuts", "", "Hives", false, true), got);
            assertTrue(MembersApp.await(() -> app.top() == history));
        }
    }
}
