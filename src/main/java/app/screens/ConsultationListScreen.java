/*
 * Lists past consultations from the consultations array in the screen data. Each JSON entry
 * becomes a Consult, and each Consult becomes a table row titled by specialty, subtitled by
 * diagnosis and labelled with the formatted request date. rebuildRowData drives the chain: rawRows
 * pass through loadConsults, which calls parseConsult once per entry. The add button opens the
 * ConsultationMembers screen.
 */
package app.screens;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.Action;
import com.gardafen.members.sdk.data.Consult;
import com.gardafen.members.sdk.data.rows.TableRowData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ai.ColorIds;
import app.ui.FontStyles;
import app.ui.SdkUtils;
import app.ui.TypefaceSpan;

public final class ConsultationListScreen extends TableScreen {
    private ArrayList consults = new ArrayList();

    /**
     * Static and depends only on its arguments; the context is used only to resolve the
     * excuse-note color.
     */
    public static Consult parseConsult(Context context, JSONObject rawData) {
        Consult consult = new Consult();
        consult.rawData = rawData;
        consult.specialtyName = SdkCore.config.localize(rawData.optString("specialty_name"));
        consult.hasExcuse = rawData.optBoolean("excuse_note_present");
        String diagnosis = rawData.optString("diagnosis_name");
        consult.diagnosis.append(diagnosis);
        // Indicate to user that Authorized Excuse Note is available
        if (consult.hasExcuse) {
            // The newline is added only after a non-empty diagnosis, so a consult with no
            // diagnosis shows the note on its first line.
            if (!diagnosis.isEmpty()) {
                consult.diagnosis.append("\n");
            }
            // The start is taken after the newline, so both spans begin at the note text. For
            // example, diagnosis "Flu" gives "Flu\n" and startIdx 4.
            int startIdx = consult.diagnosis.length();
            consult.diagnosis.append(SdkCore.config.localize("Authorized Excuse Note Available"));
            // Color/Font style applied to only the "Authorized Excuse Note Available" string, rather that all lines
            consult.diagnosis.setSpan(new ForegroundColorSpan(context.getResources().getColor(ColorIds.excuseNote)), startIdx, consult.diagnosis.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            consult.diagnosis.setSpan(new TypefaceSpan(FontStyles.fieldBodyFont().inBold().getTypeface()), startIdx, consult.diagnosis.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // optString returns an empty string for a missing part, so a missing last name leaves a
        // trailing space.
        consult.patientName = rawData.optString("member_first_name") + " " + rawData.optString("member_last_name");
        consult.doctorsName = rawData.optString("provider_first_name") + " " + rawData.optString("provider_last_name");
        // Unlike specialtyName, this copy is not localized.
        consult.doctorsSpecialty = rawData.optString("specialty_name");
        consult.formattedDate = SdkUtils.formatDate(rawData.optString("time_zone"), rawData.optString("request_date"));
        // Empty entries are skipped and the rest are joined with newlines; for example, ["A", "",
        // "B"] gives "- A\n- B".
        JSONArray prescriptions = rawData.optJSONArray("prescriptions");
        if (prescriptions != null && prescriptions.length() > 0) {
            for (int i = 0; i < prescriptions.length(); ++i) {
                String rxValue = prescriptions.optString(i);
                if (rxValue.isEmpty()) {
                    continue;
                }
                if (!consult.rxPrescribed.isEmpty()) {
                    consult.rxPrescribed = consult.rxPrescribed + "\n";
                }
                consult.rxPrescribed = consult.rxPrescribed + "- " + rxValue;
            }
        }
        return consult;
    }

    /**
     * Clears the list first so each rebuild starts fresh. A null array leaves the list empty, and
     * non-object entries are skipped.
     */
    private void loadConsults(JSONArray array) {
        consults.clear();
        if (array == null) {
            return;
        }

        for (int i = 0; i < array.length(); ++i) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            consults.add(parseConsult(activity, item));
        }
    }

    @Override
    public String getAddButtonTitle() {
        return SdkCore.config.localize("Speak to a Doctor");
    }

    @Override
    public JSONArray getScreenRows() {
        JSONArray content = null;
        // Returns null unless screen_data is a JSON object holding a consultations array.
        if (screen.data.containsKey("screen_data")) {
            Object source = screen.data.get("screen_data");
            if (source instanceof JSONObject) {
                content = ((JSONObject)source).optJSONArray("consultations");
            }
        }
        return content;
    }

    @Override
    public String getEmptyTitle(boolean raw) {
        // On the ConsultationList screen, the empty state reuses the screen title.
        if (screen.name.equals("ConsultationList")) {
            return screen.title;
        }
        return super.getEmptyTitle(raw);
    }

    @Override
    public void onAddClicked() {
        Action action = new Action();
        action.type = "screen";
        action.value = "ConsultationMembers";
        performAction(action, null);
    }

    @Override
    public void rebuildRowData() {
        loadConsults(rawRows);

        rowData.clear();
        for (int i = 0; i < consults.size(); ++i) {
            Consult consult = (Consult)consults.get(i);
            TableRowData data = new TableRowData(consult.specialtyName, consult.diagnosis, consult.rawData, this);
            data.rightLabel = consult.formattedDate;
            rowData.add(data);
        }
    }
}
