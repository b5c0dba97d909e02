/*
 * Fills a doctor details screen from the "selectedData" object inside the screen's "screen_data",
 * before the base class processes the screen. It parses that object into a Doctor and writes the
 * name, specialty, phone, fax and primary flag into the fields found by name. After the base class
 * returns, it disables the primary-doctor checkbox so it can only be viewed. Nothing is filled
 * when "selectedData" is missing.
 */
package app.screens;

import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.Action;
import com.gardafen.members.sdk.data.Doctor;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.views.FormCheckboxContainer;

import java.util.ArrayList;
import java.util.List;

import app.screens2.BaseScreen;

import org.json.JSONObject;

//////////////////////////////////////////////////////////////////////////
// Doctor Details Property Rendering
//////////////////////////////////////////////////////////////////////////

public final class DoctorDetailsHandler extends BaseScreen {

    //////////////////////////////////////////////////////////////////////////
    // Properties
    //////////////////////////////////////////////////////////////////////////

    private JSONObject selectedData;
    private Field primaryCheckbox;

    @Override
    public void onScreenSet(Screen s) {
        // Anything other than a JSONObject under "screen_data" is ignored, which leaves
        // selectedData as it was and skips all of the filling below.
        Object result = s.data.get("screen_data");
        if (result != null && result instanceof JSONObject) {
            JSONObject jobj = (JSONObject) result;
            selectedData = jobj.optJSONObject("selectedData");
            // This reads the inherited screen field, not the parameter s, and hands it the whole
            // screen_data object, not just selectedData.
            Action action = screen.action;
            if (action != null) {
                action.data = jobj;
            }
        }

        if (selectedData != null) {
            final List<Field> fields = s.fields;

            Doctor doctor = DoctorsListScreen.parseDoctor(activity, selectedData);

            Field doctorNameField = Field.getFieldByName(fields, "doctor_name");
            if (doctorNameField != null) {
                doctorNameField.text = doctor.fullName;
            }

            Field specialtyField = Field.getFieldByName(fields, "doctor_specialty");
            if (specialtyField != null) {
                // An empty specialty shows the localized "None" text instead of a blank label.
                if (doctor.speciality.isEmpty()) {
                    specialtyField.text = SdkCore.config.localize("None");
                }
                else {
                    specialtyField.text = doctor.speciality;
                }
            }

            // Show the doctor's phone number on the phone button and set it as the action value
            Field phoneField = Field.getFieldByName(fields, "doctor_phone_button");
            if (phoneField != null) {
                if (doctor.extensionPhoneNumber.isEmpty()) {
                    phoneField.title = doctor.formattedPhoneNumber;
                }
                else {
                    // For example, a number "(555) 010-0000" with extension "12" shows as "(555)
                    // 010-0000 +12".
                    phoneField.title = doctor.formattedPhoneNumber+" +"+doctor.extensionPhoneNumber;
                }
                // The action value gets the formatted number without the extension, even when the
                // title shows one.
                if (phoneField.action != null) phoneField.action.value = doctor.formattedPhoneNumber;
            }

            // Show the fax number on the first fax field found, or hide that field when there is none
            ArrayList<String> keys = new ArrayList<String>() {{
                add("doctor_fax_button");
                add("doctor_fax_label");
            }};
            for (String key: keys) {
                Field faxField = Field.getFieldByName(fields, key);
                if (faxField == null) continue;
                // The label is filled only when there is a fax number; otherwise the option added
                // below marks the field to be ignored.
                if (!doctor.formattedFaxNumber.isEmpty()) {
                    if (doctor.extensionFaxNumber.isEmpty()) {
                        faxField.title = doctor.formattedFaxNumber;
                    }
                    else {
                        faxField.title = doctor.formattedFaxNumber+" +"+doctor.extensionFaxNumber;
                    }
                }
                else {
                    faxField.params.add("TDFieldOptionIgnore");
                }
                // The break stops after the first key that has a field, so "doctor_fax_label" is
                // used only when the screen has no "doctor_fax_button".
                break;
            }

            // Handle boolean state of editable checkbox options
            primaryCheckbox = Field.getFieldByName(fields, "makePrimaryCheckbox");
            if (primaryCheckbox != null && primaryCheckbox.options.size() > 0) {
                primaryCheckbox.options.get(0).selected = doctor.isPrimary;
            }
        }

        // The field edits above are made before this call, and primaryCheckbox.view is read only
        // after it returns.
        super.onScreenSet(s);

        // Disable the primary doctor checkbox
        if (primaryCheckbox != null && primaryCheckbox.view != null) {
            // The cast requires the checkbox field's view to be a FormCheckboxContainer. The box
            // still shows the doctor's isPrimary state but can't be changed.
            FormCheckboxContainer checkboxContainer = (FormCheckboxContainer) primaryCheckbox.view;
            checkboxContainer.getCheckbox().setEnabled(false);
        }

    }

}
