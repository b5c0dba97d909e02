/*
 * Fills an edit form for one doctor and submits the changes. The doctor comes from the
 * selectedData object in screen_data. onScreenSet parses it into a Doctor and prefills name,
 * specialty, phone, fax, extension and primary-care fields. onScreenShown and createRequestParams
 * then add the doctor's provider, relation, specialty, phone and fax ids, so they rely on
 * onScreenSet having set doctor first. On a response without errors, the first DoctorsListScreen
 * found in the stack is updated. An edit response is passed to it and the screen pops back to it.
 * Any other response reports the doctor as removed.
 */
package app.screens;

import com.gardafen.members.sdk.api.RequestParams;
import com.gardafen.members.sdk.api.UrlResponse;
import com.gardafen.members.sdk.data.Doctor;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.FieldOption;
import com.gardafen.members.sdk.data.Screen;

import java.util.HashMap;
import java.util.Stack;

import app.navigation.ScreenArgs;
import app.screens2.BaseScreen;

import org.json.JSONObject;

public final class ProviderEditScreen extends BaseScreen
{
    /**
     * Kept so that a response that is not an edit can pass the original JSON to onDoctorRemoved.
     */
    private JSONObject selectedData;
    /**
     * Stays null until onScreenSet finds a JSONObject in screen_data.
     */
    private Doctor doctor;

    @Override
    public void onScreenShown(ScreenArgs args, HashMap m)
    {
        super.onScreenShown(args, m);

        // When screen_data held no JSONObject, doctor is null and the two ids are left out of
        // requestParams.
        if(doctor != null)
        {
            requestParams.params.put("provider_id", doctor.providerId);
            requestParams.params.put("member_provider_relation_id", doctor.memberProviderRelationId);
        }
    }

    @Override
    public void onUrlResponse(UrlResponse r)
    {
        super.onUrlResponse(r);
        if(r.hasErrors()) return;

        // Walks the controller's screen stack with an unchecked cast and stops at the first
        // DoctorsListScreen.
        for(BaseScreen screen : (Stack<BaseScreen>) screenStackController.screenStack)
        {
            if(screen instanceof DoctorsListScreen)
            {
                DoctorsListScreen s = (DoctorsListScreen)screen;
                // A request key containing "edit" counts as an edit. A null key or any other key
                // counts as a removal.
                if(r.getRequestKey() != null && r.getRequestKey().contains("edit"))
                {
                    s.onJsonReceived(r.responseJSON);

                    // Only the edit branch navigates. The removal branch leaves this screen on the
                    // stack.
                    B_post(screen);
                }
                else
                {
                    s.onDoctorRemoved(selectedData);

                }
                break;
            }
        }
    }

    /**
     * Pops back to the given screen by its screen name. The pop runs 100 ms later on the main
     * handler, after the list screen has processed the JSON.
     */
    private void B_post(final BaseScreen screen)
    {
        activity.getMainHandler().postDelayed(new Runnable(){
            @Override
            public void run(){

                activity.rootController.popScreen(true, false, screen.screen.name);
            }
        }, 100);
    }

    @Override
    public void onScreenSet(Screen screen)
    {
        // grab the selected data object pushed in from the previous screen
        Object obj = screen.data.get("screen_data");
        if(obj != null && obj instanceof JSONObject)
        {
            selectedData = ((JSONObject) obj).optJSONObject("selectedData");
            this.doctor = DoctorsListScreen.parseDoctor(activity, selectedData);

            Field field = Field.getFieldByName(screen.fields, "first_nm");
            if(field != null)
            {
                field.text = doctor.firstName;
            }

            // fill in last name
            field = Field.getFieldByName(screen.fields, "last_nm");
            if(field != null)
            {
                field.text = doctor.lastName;
            }

            // check the correct specialty option radio
            field = Field.getFieldByName(screen.fields, "provider_specialties.0.provider_taxonomy_cd");
            // Runs only when the doctor has at least one specialty. The last one is compared,
            // trimmed and case-insensitively, with each option's text. For example, option "
            // Cardiology" matches specialty "cardiology ". Options with null text keep their
            // current selection.
            if(field != null && doctor.specialities.size() > 0)
            {
                // select the option matching the doctor's last specialty, deselect the others
                for(int i = 0; i < field.options.size(); i++)
                {
                    FieldOption opt = field.options.get(i);

                    String text = opt.text;
                    String specialty = doctor.specialities.getLast().getSpecialtyName();
                    if (text != null && specialty != null)
                    {
                        if (text.trim().equalsIgnoreCase(specialty.trim()))
                        {
                            opt.selected = true;
                        }
                        else
                        {
                            opt.selected = false;
                        }
                    }
                }
            }

            // fill in the phone number
            field = Field.getFieldByName(screen.fields, "phone_faxes.0.phone_number");
            if(field != null)
            {
                field.text = doctor.formattedPhoneNumber;
            }

            // fill in the fax number
            field = Field.getFieldByName(screen.fields, "phone_faxes.1.phone_number");
            if(field != null)
            {
                field.text = doctor.formattedFaxNumber;
            }

            // fill in the extension
            field = Field.getFieldByName(screen.fields, "phone_faxes.0.extension");
            if(field != null)
            {
                field.text = doctor.extensionPhoneNumber;
            }

            // fill in the fax extension
            field = Field.getFieldByName(screen.fields, "phone_faxes.1.extension");
            if(field != null)
            {
                field.text = doctor.extensionFaxNumber;
            }

            // check the correct option on primary care dr. field
            field = Field.getFieldByName(screen.fields, "pcp_flg");
            // Only the first option of pcp_flg is set, to the doctor's isPrimary value.
            if(field != null && field.options.size() > 0)
            {
                FieldOption option = field.options.get(0);
                option.selected = doctor.isPrimary;
            }
        }

        // Called after the fields are prefilled, so the base screen receives the screen with these
        // values already set.
        super.onScreenSet(screen);
    }

    @Override
    public RequestParams createRequestParams()
    {
        RequestParams params = super.createRequestParams();

        // set the specialty id - only if this form had the specialty field
        if(params.params.containsKey("provider_specialties.0.provider_taxonomy_cd"))
        {
            // Sends the doctor's primarySpecialityID, not an id taken from the selected option.
            if(doctor.specialities != null && doctor.specialities.size() > 0)
            {
                params.params.put("provider_specialties.0.provider_specialty_id", doctor.primarySpecialityID);
            }
        }

        // set the phone id if needed
        String phoneNumberID = doctor.phoneNumberID;
        // The phone id is added whenever the doctor has a non-empty one, whatever the phone field
        // now holds.
        if(phoneNumberID != null && phoneNumberID.isEmpty() == false)
        {
            params.params.put("phone_faxes.0.party_phone_fax_id", doctor.phoneNumberID);
        }

        // set the fax id if needed
        if(params.params.get("phone_faxes.1.phone_number") != null && !((String)params.params.get("phone_faxes.1.phone_number")).isEmpty())
        {
            // Reached only when the fax number field holds a non-empty string. An empty fax field
            // sends no fax id.
            String faxNumberID = doctor.faxNumberID;
            if(faxNumberID != null && !faxNumberID.isEmpty())
            {
                params.params.put("phone_faxes.1.party_phone_fax_id", doctor.faxNumberID);
            }
        }

        return params;
    }
}
