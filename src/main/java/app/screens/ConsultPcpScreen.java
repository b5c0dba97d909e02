/*
 * Backs the primary-care-provider step of a consultation request. Choosing a doctor row fills the
 * provider's name, work phone and work fax form fields, and the outgoing request sets
 * send_ccr_to_pcp_flg to Y only when a provider id is present. onScreenSet finds the
 * attached_images picker, and checkPhotoRequirement reads photos from it, so a Dermatology phone
 * visit cannot proceed without at least one image. performAction can swap the main action on the
 * ConsultationBhContact screen for the next screen's own action, and handlePhotoAction sends
 * remove and edit taps to the named picker.
 */
package app.screens;

import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.api.RequestParams;
import com.gardafen.members.sdk.data.Action;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.data.rows.TableRowData;
import com.gardafen.members.sdk.views.FormFieldView;
import com.gardafen.members.sdk.views.PhotoPickerView;

import java.util.ArrayList;

import app.screens2.BaseScreen;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ui.SdkUtils;

public final class ConsultPcpScreen extends BaseScreen implements DoctorSelectScreen.DoctorSelectListener {

    /**
     * Holds the last non-empty photo list read from the picker; it is replaced only when the
     * picker holds at least one photo.
     */
    private ArrayList photos = new ArrayList();
    private PhotoPickerView photoPickerView;

    /**
     * Called with the chosen doctor row. It reads rawData.provider and writes into whichever of
     * the six form fields exist; each field is looked up by its request key, so a missing field is
     * skipped.
     */
    @Override
    public void onRowSelected(TableRowData rowData) {
        FormFieldView firstName = (FormFieldView)valdaLor.get("pcp.first_nm");
        FormFieldView lastName = (FormFieldView)valdaLor.get("pcp.last_nm");
        FormFieldView workPhone = (FormFieldView)valdaLor.get("pcp.phone_faxes.0.phone_number");
        FormFieldView workPhoneExt = (FormFieldView)valdaLor.get("pcp.phone_faxes.0.phone_extension");
        FormFieldView workFax = (FormFieldView)valdaLor.get("pcp.phone_faxes.1.phone_number");
        FormFieldView workFaxExt = (FormFieldView)valdaLor.get("pcp.phone_faxes.1.fax_extension");

        if (firstName != null) {
            firstName.setTextValue(rowData.rawData.optJSONObject("provider").optString("first_nm"));
        }
        if (lastName != null) {
            lastName.setTextValue(rowData.rawData.optJSONObject("provider").optString("last_nm"));
        }

        // Without a phone list, the name fields stay filled and the phone fields keep their
        // current values.
        JSONArray faxesPhones = rowData.rawData.optJSONObject("provider").optJSONArray("party_phone_faxes");
        if (faxesPhones == null) {
            return;
        }
        // Entries are matched by type code, not by position. If two entries share a type the later
        // one wins, and entries of any other type are ignored.
        for (int i = 0; i < faxesPhones.length(); ++i) {
            JSONObject phone = faxesPhones.optJSONObject(i);
            if (phone == null) {
                continue;
            }
            String typeCd = phone.optString("phone_fax_type_cd");
            String areaCode = phone.optString("area_code");
            String phoneNumber = phone.optString("phone_number");
            // Splits the local number after three digits, e.g. area 555 and 1234567 gives "(555)
            // 123-4567"; a number shorter than three characters is kept without the dash.
            phoneNumber = "(" + areaCode + ") " + (phoneNumber.length() < 3 ? phoneNumber
                    : phoneNumber.substring(0, 3) + "-" + phoneNumber.substring(3));
            // optString gives an empty string for a missing extension, and an empty one is not
            // written, so the field keeps any earlier extension.
            String faxExt = phone.optString("extension");
            // Work phone entries feed slot 0 and work fax entries feed slot 1, the same slots that
            // createRequestParams defaults to these type codes.
            if (typeCd.equals("PHONEFAXTYPE_WORK")) {
                if (workPhone != null) {
                    workPhone.setTextValue(phoneNumber);
                }
                if (workPhoneExt != null && faxExt != null && !faxExt.isEmpty()) {
                    workPhoneExt.setTextValue(faxExt);
                }

            } else if (typeCd.equals("PHONEFAXTYPE_WORKFAX")) {
                if (workFax != null) {
                    workFax.setTextValue(phoneNumber);
                }
                if (workFaxExt != null && faxExt != null && !faxExt.isEmpty()) {
                    workFaxExt.setTextValue(faxExt);
                }
            }
        }
    }

    /**
     * Photos are refreshed from the picker before the check; the picker is only known after
     * onScreenSet has run.
     */
    @Override
    public boolean checkPhotoRequirement(Field field) {
        if (photoPickerView != null && !photoPickerView.getPhotosArray().isEmpty()) {
            photos = photoPickerView.getPhotosArray();
        }
        // Blocks only when the specialty is exactly Dermatology, the communication method equals
        // phone in any letter case, and no photo is held; every other combination defers to the
        // base check.
        if (requestParams.params.containsKey("specialty_name")
                && requestParams.params.get("specialty_name").equals("Dermatology")
                && requestParams.params.containsKey("communication_method")
                && ((String)requestParams.params.get("communication_method")).toLowerCase().equals("phone")
                && photos.size() < 1) {
            String msg = SdkCore.config.localize("At least 1 image is required for this type of visit");
            // With the voice assistant on, the message is wrapped as item 1 of 1 through the
            // localized format.
            if (SdkCore.isVoiceAssistantEnabled()) {
                msg = SdkCore.config.localize("1 of 1: %s", msg);
            }
            activity.showError(msg);
            return false;
        }
        return super.checkPhotoRequirement(field);
    }

    @Override
    public void performAction(Action action, Field field) {
        // Non-prescribing providers on the BH contact screen continue with the target screen's own action
        if (action == screen.action && screen.name.equals("ConsultationBhContact")
                && requestParams.params.containsKey("provider_can_prescribe")
                && !(Boolean)requestParams.params.get("provider_can_prescribe")) {
            // The action value names the target screen, and a copy of that screen's type, value
            // and validation flag is performed instead, so the target screen itself is skipped. If
            // that screen or its action is missing, the original action runs.
            Screen redirectScreen = SdkCore.lifecycle.getScreenByName(action.value);
            Action newAction = new Action();
            if (redirectScreen != null && redirectScreen.action != null) {
                newAction.type = redirectScreen.action.type;
                newAction.value = redirectScreen.action.value;
                newAction.needsValidation = redirectScreen.action.needsValidation;
                super.performAction(newAction, field);
                return;
            }
        }
        super.performAction(action, field);
    }

    @Override
    public void onScreenSet(Screen screen) {
        super.onScreenSet(screen);
        // Keeps the picker found through the attached_images field; if the field is absent, the
        // earlier reference remains.
        Field photoField = Field.getFieldByName(screen.fields, "attached_images");
        if (photoField != null && photoField.view instanceof PhotoPickerView) {
            photoPickerView = (PhotoPickerView)photoField.view;
        }
    }

    @Override
    public RequestParams createRequestParams() {
        RequestParams params = super.createRequestParams();
        // A selected provider id, as filled from a chosen doctor, gives flag Y. An empty or absent
        // id means the details were typed in by hand and gives flag N.
        if(params.params.containsKey("pcp.provider_id") && !params.params.get("pcp.provider_id").toString().isEmpty()){
            params.params.put("send_ccr_to_pcp_flg", "Y");
        } else{
            params.params.put("send_ccr_to_pcp_flg", "N");
            // Type codes are defaulted only when slot 0 has none, and then both slots are set
            // together.
            if(!params.params.containsKey("pcp.phone_faxes.0.phone_fax_type_cd")){
                params.params.put("pcp.phone_faxes.0.phone_fax_type_cd", "PHONEFAXTYPE_WORK");
                params.params.put("pcp.phone_faxes.1.phone_fax_type_cd", "PHONEFAXTYPE_WORKFAX");
            }
        }
        // Both phone slots are normalized after the flags are set, each under its own key prefix.
        params = SdkUtils.normalizePhoneFields(params, "pcp.phone_faxes.0.");
        params = SdkUtils.normalizePhoneFields(params, "pcp.phone_faxes.1.");
        return params;
    }

    @Override
    public void handlePhotoAction(Action action, Field field) {
        String actionValue = action.value;
        PhotoPickerView view = null;

        // Both index and photoPicker must be present; otherwise the base handler gets the action.
        if (action.data != null && action.data.has("index") && action.data.has("photoPicker")) {
            String photoPickerName = action.data.optString("photoPicker");
            Field photoField = Field.getFieldByName(screen.fields, photoPickerName);
            if (photoField != null && photoField.view instanceof PhotoPickerView) {
                view = (PhotoPickerView)photoField.view;
            }

            // optInt reads a non-numeric index as 0. An index of -1, a picker name that does not
            // resolve, or an action value other than removePhoto or editPhoto falls through to the
            // base handler.
            int photoIndex = action.data.optInt("index");
            if (photoIndex != -1 && view != null) {
                if (actionValue.equals("removePhoto")) {
                    view.removePhotoAt(photoIndex);
                    // A relayout follows each change to the picker before returning.
                    relayout();
                    return;
                } else if (actionValue.equals("editPhoto")) {
                    view.openPhotoAt(photoIndex);
                    relayout();
                    return;
                }
            }
        }

        super.handlePhotoAction(action, field);
    }
}
