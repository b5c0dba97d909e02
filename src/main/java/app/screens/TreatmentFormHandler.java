/*
 * Prepares a treatment form, then saves its values back to the screen that opened it as a modal.
 * Before the base class processes the screen, each switch cell gets a "Y" option. Afterwards, the
 * footer "addButton" is wired to saveTreatment, and any savedValues are written back into the
 * views, which also relabels the button. saveTreatment validates the form, collects every
 * FieldView's value by field name, hands the map to an AddTreatmentScreen delegate, closes the
 * modal and clears savedValues. For values to be restored, savedValues has to be set before
 * onScreenSet runs.
 */
package app.screens;

import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.FieldOption;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.views.ClickActionListener;
import com.gardafen.members.sdk.views.FormFieldView;
import com.gardafen.members.sdk.views.SwitchFieldCell;

import java.util.HashMap;

import app.screens2.BaseScreen;

import app.ui.FieldView;

//////////////////////////////////////////////////////////////////////////
//  Treatment Form
//////////////////////////////////////////////////////////////////////////

public final class TreatmentFormHandler extends BaseScreen {

    private Field saveButton;

    // Adds a "Y" option to each switch cell before binding
    @Override
    public void onScreenSet(Screen s) {

        for(Field field: s.fields) {
            // Only the "cellWithSwitch" type gets the option. Its name, value and text are all
            // "Y", and its field points back to the switch.
            if (field.type.equals("cellWithSwitch")) {
                field.text = "Y";
                FieldOption option = new FieldOption();
                option.field = field;
                option.name = "Y";
                option.value = "Y";
                option.text = "Y";
                field.options.add(option);
            }
        }
        // The options are added before this call, and the footer button and views are read after
        // it.
        super.onScreenSet(s);
        saveButton = Field.getFieldByName(s.footerFields, "addButton");
        if (saveButton != null) {
            saveButton.setOnActionListener(new ClickActionListener() {
                @Override
                public void onClick(Field field) {
                    saveTreatment();
                }
            });
        }
        // Restore saved field values
        if (savedValues != null && savedValues.size() > 0) {
            for (Field field : s.fields) {
                if (savedValues.containsKey(field.name)) {
                    if (field.view instanceof FormFieldView) {
                        ((FormFieldView) field.view).setTextValue(savedValues.get(field.name));
                    }
                    else if (field.view instanceof SwitchFieldCell) {
                        // "YES" and "Y" turn the switch on. Any other saved value turns it off.
                        if (savedValues.get(field.name).equals("YES") || savedValues.get(field.name).equals("Y")) {
                            ((SwitchFieldCell) field.view).setChecked(true);
                        }
                        else {
                            ((SwitchFieldCell) field.view).setChecked(false);
                        }
                    }
                }
            }
            // The button is relabelled only in this restore case, where the form is reopened with
            // earlier values.
            if (saveButton != null) saveButton.title = SdkCore.config.localize("Save Treatment");
        }
    }

    /**
     * The keys are field names, and the values are the strings written into the views on restore.
     */
    public HashMap<String, String> savedValues;
    public HashMap<String, FieldOption> savedSelections;

    public void saveTreatment() {
        // Validation runs only when the footer button exists. Without it, the values are collected
        // unchecked.
        if (saveButton != null && !validateField(saveButton)) return;
        HashMap<String, String> treatment = new HashMap<String, String>();
        for (Field e: screen.fields) {
            if (e.view instanceof FieldView) {
                FieldView fv = (FieldView) e.view;
                // Fields whose view returns null are left out of the map. Other values are cast to
                // String.
                if (fv.getFieldValue() == null) continue;
                treatment.put(e.name, (String) fv.getFieldValue());
            }
        }
        Object modalDelegate = screen.modalDelegate;
        // Any other modal delegate gets nothing, but the modal below still closes.
        if (modalDelegate != null && modalDelegate instanceof AddTreatmentScreen) {
            AddTreatmentScreen delegate = (AddTreatmentScreen) modalDelegate;
            delegate.buildTreatmentField(treatment);
        }
        activity.rootController.hideModalAnimated(true);
        // Clearing the map means a later onScreenSet on this instance restores nothing.
        if (savedValues != null) savedValues.clear();
    }

}
