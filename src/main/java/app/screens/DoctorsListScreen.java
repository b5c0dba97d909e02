/*
 * Turns the JSON list of a member's doctors into table rows and keeps that list in step when a
 * doctor is removed. rebuildRowData reads rawRows through loadDoctors, which parses each entry
 * with parseDoctor and refills the doctors list. It then builds one TableRowData per doctor from
 * the full name and the styled sub-label. The doctors list and the inherited rowData are shared
 * state: both are cleared and refilled together. onDoctorRemoved drops one doctor, rebuilds
 * rowData from the rest, and refreshes before reloading. getScreenRows supplies the raw array from
 * the screen's screen_data object, and getAddButtonTitle and onAddClicked lead to the DoctorNew
 * screen.
 */
package app.screens;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;

import app.screens2.BaseScreen;

import app.ui.FontStyles;
import app.ui.SdkUtils;
import app.ui.TypefaceSpan;

import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.Doctor;
import com.gardafen.members.sdk.data.rows.TableRowData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorsListScreen extends TableScreen {

    /**
     * Parsed doctors in the order of the raw array; hasMoreRows compares its size to visibleCount,
     * and onDoctorRemoved matches entries by memberProviderRelationId.
     */
    ArrayList<Doctor> doctors = new ArrayList<>();

    /**
     * Names, specialties and work phone or fax come from the nested provider object, while the
     * primary-care flag and the relation id come from the outer object. Missing keys fall back to
     * the optString and optInt defaults (empty string, zero) rather than throwing. The sub-label
     * is built in a fixed order: specialties, then each work phone on its own line, then a bold
     * black primary-care line.
     */
    public static Doctor parseDoctor(Context context, JSONObject obj) {

        Doctor doctor = new Doctor();

        doctor.rawData = obj;

        JSONObject provider = obj.optJSONObject("provider");
        if (provider != null) {
            doctor.firstName = provider.optString("first_nm");
            doctor.lastName = provider.optString("last_nm");
            // With neither name present, optString gives empty strings, so fullName becomes a
            // single space.
            doctor.fullName = doctor.firstName + " " + doctor.lastName;

            StringBuilder doctorSpecialityBuilder = new StringBuilder();

            JSONArray doctorSpecialtiesArray = provider.optJSONArray("provider_specialties");

            // Each specialty name is followed by a space, so two specialties give "Cardiology
            // Pediatrics " with a trailing space. primarySpecialityID is set only while it is
            // still -1, so a later specialty never overwrites an earlier one.
            if (doctorSpecialtiesArray != null && doctorSpecialtiesArray.length() > 0) {

                for (int t = 0; t < doctorSpecialtiesArray.length(); t++) {
                    JSONObject doctorSpecialtiesObj = doctorSpecialtiesArray.optJSONObject(t);

                    if (doctorSpecialtiesObj != null) {
                        com.gardafen.members.sdk.data.DoctorSpecialty doctorSpecialty = new com.gardafen.members.sdk.data.DoctorSpecialty(doctorSpecialtiesObj);

                        doctorSpecialityBuilder.append(doctorSpecialty.getSpecialtyName()).append(" ");

                        doctor.specialities.add(doctorSpecialty);

                        if (doctor.primarySpecialityID == -1) {
                            doctor.primarySpecialityID = doctorSpecialty.getProviderSpecialtyId();
                        }
                    }
                }

                doctor.speciality = doctorSpecialityBuilder.toString();
            }

            doctor.subLabel.append(doctor.speciality);

            JSONArray doctorPhoneNumberArray = provider.optJSONArray("party_phone_faxes");
            if (doctorPhoneNumberArray != null && doctorPhoneNumberArray.length() > 0) {

                for (int t = 0; t < doctorPhoneNumberArray.length(); t++) {
                    JSONObject doctorPhoneNumberObj = doctorPhoneNumberArray.optJSONObject(t);

                    // Only work phone and work fax entries are used. When several entries share a
                    // type, the last one decides the stored number, extension and id, but every
                    // work phone is appended to the sub-label.
                    if (doctorPhoneNumberObj.optString("phone_fax_type_cd").equals("PHONEFAXTYPE_WORK")) {
                        doctor.formattedPhoneNumber = doctorPhoneNumberObj.optString("formatted_phone_number");
                        doctor.extensionPhoneNumber = doctorPhoneNumberObj.optString("extension");
                        doctor.phoneNumberID = doctorPhoneNumberObj.optString("party_phone_fax_id");

                        // Separates the phone from any specialty text already in the label;
                        // without this guard, a doctor with no specialty would get a label
                        // starting with a blank line.
                        if (!doctor.subLabel.toString().isEmpty()) {
                            doctor.subLabel.append("\n");
                        }

                        doctor.subLabel.append(doctor.formattedPhoneNumber);
                    }
                    else if (doctorPhoneNumberObj.optString("phone_fax_type_cd").equals("PHONEFAXTYPE_WORKFAX")) {
                        doctor.formattedFaxNumber = doctorPhoneNumberObj.optString("formatted_phone_number");
                        doctor.extensionFaxNumber = doctorPhoneNumberObj.optString("extension");
                        doctor.faxNumberID = doctorPhoneNumberObj.optString("party_phone_fax_id");
                    }
                }

            }

            doctor.providerId = provider.optInt("provider_id");
        }

        if(obj.optString("pcp_flg").equals("Y")) {
            doctor.isPrimary = true;

            // The wording follows the configured title preference, and either string is passed
            // through localize.
            String primaryCarePhysician = SdkUtils.usesProviderTitle(context)
                    ? SdkCore.config.localize("Primary Care Provider")
                    : SdkCore.config.localize("Primary Care Physician");

            // start marks where the primary-care text begins, so both spans cover only the newline
            // and that title and leave the earlier text unstyled.
            int start = doctor.subLabel.length();
            doctor.subLabel.append("\n");
            doctor.subLabel.append(primaryCarePhysician);

            doctor.subLabel.setSpan(new ForegroundColorSpan(Color.BLACK), start, doctor.subLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            doctor.subLabel.setSpan(new TypefaceSpan(FontStyles.fieldBodyFont().inBold().getTypeface()), start, doctor.subLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        doctor.memberProviderRelationId = obj.optInt("member_provider_relation_id");

        return doctor;
    }

    /**
     * Used as the follow-up after a removal refresh; it pops with this screen's name as the
     * argument.
     */
    private void reloadScreen() {
        activity.rootController.popScreen(true, false, screen.name);
    }

    /**
     * The list is cleared first, so a null array leaves it empty instead of keeping stale doctors.
     * Entries that are not objects are skipped, so the list can be shorter than the array.
     */
    private void loadDoctors(JSONArray array) {
        doctors.clear();

        if (array == null) return;

        for (int i=0; i<array.length(); i++) {

            JSONObject obj = array.optJSONObject(i);
            if (obj == null) continue;

            Doctor doctor = parseDoctor(activity, obj);
            doctors.add(doctor);
        }
    }

    @Override
    public String getAddButtonTitle() {
        // The button gets a title only when a DoctorNew screen exists; otherwise the title is an
        // empty string. A string footer_text in the screen data overrides the localized default.
        com.gardafen.members.sdk.data.Screen addScreen = SdkCore.lifecycle.getScreenByName("DoctorNew");
        if (addScreen != null) {
            Object oFooterText = SdkUtils.getScreenDataValue(screen, "footer_text");
            if (oFooterText instanceof String) {
                return (String) oFooterText;
            }
            else {
                return SdkCore.config.localize("Add a Doctor");
            }
        }
        else {
            return "";
        }
    }

    @Override
    public JSONArray getScreenRows() {

        // Returns null when screen_data is absent or is not a JSONObject, or when it has no
        // doctors array; loadDoctors treats null as an empty list.
        if (screen.data.containsKey("screen_data")) {

            Object o = screen.data.get("screen_data");

            if (o instanceof JSONObject) {
                return ((JSONObject) o).optJSONArray("doctors");
            }

        }

        return null;
    }

    @Override
    public boolean hasMoreRows() {
        // For example, 12 parsed doctors with a visibleCount of 10 gives true, and 10 doctors
        // gives false.
        return (doctors.size() > visibleCount);
    }

    @Override
    public String getEmptyTitle(boolean isEmpty) {

        // The DoctorsList screen uses its own title whether or not the list is empty; other screen
        // names defer to the base class.
        if (screen.name.equals("DoctorsList")) {
            return screen.title;
        }

        return super.getEmptyTitle(isEmpty);
    }

    @Override
    public void onAddClicked() {

        // This screen becomes the delegate of the DoctorNew screen, which is wrapped in a
        // DelegateSubmitScreen that shares the current requestParams before being pushed.
        com.gardafen.members.sdk.data.Screen addScreen = SdkCore.lifecycle.getScreenByName("DoctorNew");
        addScreen.delegate = this;
        BaseScreen myScreen = new DelegateSubmitScreen();
        myScreen.screen = addScreen;
        myScreen.requestParams = requestParams;
        screenStackController.pushScreen(myScreen, true);

    }

    @Override
    public void rebuildRowData() {
        // rawRows is re-parsed on each call, and rowData is then replaced with one row per doctor,
        // so both lists have the same length and order.
        loadDoctors(rawRows);

        rowData.clear();
        for (Doctor doctor : doctors) {

            // This local rowData shadows the field, which is why the field is reached through
            // this.rowData below.
            TableRowData rowData = new TableRowData(
                    doctor.fullName,
                    doctor.subLabel,
                    doctor.rawData,
                    this
            );

            this.rowData.add(rowData);
        }

    }

    /**
     * Removes only the first doctor whose relation id matches the removed entry, rebuilds rowData
     * from the rest, and asks refreshThen to run reloadScreen afterwards. When nothing matches,
     * nothing is removed or refreshed, but an empty list still gets the empty title.
     */
    public void onDoctorRemoved(JSONObject removedDoctor) {

        rawRows = getScreenRows();

        // optInt gives 0 when the key is missing, so such an entry matches only a doctor whose
        // relation id is also 0.
        int member_provider_relation_id = removedDoctor.optInt("member_provider_relation_id");
        for (int i = 0; i < doctors.size(); i++) {
            if (member_provider_relation_id == doctors.get(i).memberProviderRelationId) {
                doctors.remove(i);

                rowData.clear();
                for (Doctor doctor : doctors) {

                    TableRowData rowData = new TableRowData(
                            doctor.fullName,
                            doctor.subLabel,
                            doctor.rawData,
                            this
                    );

                    this.rowData.add(rowData);
                }

                refreshThen(this::reloadScreen);
                // Stopping here matters because removing by index shifts every later element down
                // by one.
                break;
            }
        }

        if (doctors.size() == 0) {
            titleView.setText(getEmptyTitle(true));
        }

    }
}
