/*
 * Wires the add button of a medication form to collect the dosage, frequency and active switch,
 * along with the name and codes carried in "screen_data". It passes them to the screen's delegate
 * when that is a DrugSelectListener, then closes the modal. The views are looked up by key in
 * valdaLor after the base class has processed the screen.
 */
package app.screens;

import android.view.View;

import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.views.FormFieldView;
import com.gardafen.members.sdk.views.SwitchFieldCell;

import app.screens2.BaseScreen;

import app.ui.SdkUtils;

import org.json.JSONObject;

//////////////////////////////////////////////////////////////////////////
// Medication Add
//////////////////////////////////////////////////////////////////////////

public final class MedicationAddHandler extends BaseScreen {

    @Override
    public void onScreenSet(Screen s) {
        // The base call runs first, and the lookup below runs only after it.
        super.onScreenSet(s);

        // Attach the add action to the add button
        View v = (View) valdaLor.get("addButton");
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitMedication();
                }
            });
        }
    }

    /**
     * Each value defaults to an empty string or false. Any missing or wrong-typed view simply
     * leaves its default, so the callback still fires with partial data.
     */
    private void submitMedication() {
        SdkUtils.hideKeyboard(activity);
        // If validation fails, nothing is sent and the modal stays open.
        if (!validateField(null)) return;
        String dosage = "";
        View dosageView = (View) valdaLor.get("medication_dosage");
        if (dosageView != null && dosageView instanceof FormFieldView) {
            FormFieldView dosageInput = (FormFieldView) dosageView;
            dosage = dosageInput.getText();
        }

        String frequency = "";
        String frequencyCode = "";
        View frequencyView = (View) valdaLor.get("medication_frequency");
        if (frequencyView != null && frequencyView instanceof FormFieldView) {
            FormFieldView frequencyInput = (FormFieldView) frequencyView;
            frequency = frequencyInput.getText();
            // The displayed text and the selected value are both kept. The callback receives the
            // code before the text.
            frequencyCode = frequencyInput.getFieldValue();
        }
        // If "medication_frequency" is missing or not a FormFieldView, the frequency code stays
        // empty.

        boolean activeStatus = false;
        View activeView = (View) valdaLor.get("statusQuestion");
        if (activeView != null && activeView instanceof SwitchFieldCell) {
            SwitchFieldCell activeInput = (SwitchFieldCell) activeView;
            activeStatus = activeInput.isSwitchOn();
        }

        String name = "";
        String giniCode = "";
        // Code type
        String codeType = "";
        // optString returns an empty string for a missing key, so an absent name or code arrives
        // as "".
        Object result = screen.data.get("screen_data");
        if (result != null && result instanceof JSONObject) {
            JSONObject medsList = (JSONObject) result;
            name = medsList.optString("name");
            giniCode = medsList.optString("code");
            codeType = medsList.optString("code_type");
        }

        Object delegate = screen.delegate;
        // If the delegate is not a DrugSelectListener, the values are dropped but the modal below
        // still closes.
        if (delegate != null && delegate instanceof MedicationAllergyScreen.DrugSelectListener) {
            MedicationAllergyScreen.DrugSelectListener callback = (MedicationAllergyScreen.DrugSelectListener) delegate;
            callback.onDrugSelected(name, giniCode, codeType, dosage, frequencyCode, frequency, activeStatus);
        }

        // The modal closes back to the medical history after 100 ms instead of inline in the
        // click handler.
        activity.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.rootController.hideModal();
            }
        }, 100L);
    }

}
