/*
 * Fills the consult detail fields before the base class sets up the screen. The selection arrives
 * as the selectedData object inside the screen_data entry of the screen's data and is parsed with
 * ConsultationListScreen.parseConsult. Each named field that is found gets its text, and empty
 * sections are hidden.
 */
package app.screens;

import com.gardafen.members.sdk.data.Consult;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.Screen;

import app.screens2.BaseScreen;

import org.json.JSONObject;

/**
 * <i>Consult Details Screen</i>
 */
public final class ConsultDetailsScreen extends BaseScreen {
    private JSONObject selectedData;

    @Override
    public void onScreenSet(Screen response)
    {
        // fill out selectedData from the screen data
        Object screenDataObject = response.data.get("screen_data");
        JSONObject screenData;
        if (screenDataObject != null && screenDataObject instanceof JSONObject)
        {
            screenData = (JSONObject) screenDataObject;
            selectedData = screenData.optJSONObject("selectedData");
        }

        // Without selectedData the fields keep their defaults, and only the base setup runs.
        if (selectedData != null)
        {
            Consult consult = ConsultationListScreen.parseConsult(activity, selectedData);
            // Each field is looked up by name and skipped if absent, so a screen lacking any of
            // them still loads.
            Field field_with_text = Field.getFieldByName(response.fields, "consult_patient");
            if (field_with_text != null)
                field_with_text.text = consult.patientName;
            field_with_text = Field.getFieldByName(response.fields, "consult_doctor");
            if (field_with_text != null)
                field_with_text.text = consult.doctorsName;
            field_with_text = Field.getFieldByName(response.fields, "consult_specialty");
            if (field_with_text != null)
                field_with_text.text = consult.doctorsSpecialty;
            field_with_text = Field.getFieldByName(response.fields, "consult_date");
            if (field_with_text != null)
                field_with_text.text = consult.formattedDate;
            field_with_text = Field.getFieldByName(response.fields, "consult_diagnosis");
            if (field_with_text != null)
            {
                // Diagnosis and prescription get TDFieldOptionIgnore when empty, rather than
                // showing a blank row. The excuse note button gets it when hasExcuse is false.
                if (consult.diagnosis.toString().isEmpty())
                    field_with_text.params.add("TDFieldOptionIgnore");
                else
                    field_with_text.text = consult.diagnosis.toString();
            }
            field_with_text = Field.getFieldByName(response.fields, "consult_rx");
            if (field_with_text != null)
            {
                if (consult.rxPrescribed.isEmpty())
                    field_with_text.params.add("TDFieldOptionIgnore");
                else
                    field_with_text.text = consult.rxPrescribed;
            }

            Field excuseNote = Field.getFieldByName(response.fields, "excuseNoteButton");
            if (excuseNote != null)
            {
                if (consult.hasExcuse == false)
                    excuseNote.params.add("TDFieldOptionIgnore");
            }
        }
        // The base setup runs last so that it sees the filled text and the added params.
        super.onScreenSet(response);
    }
}
