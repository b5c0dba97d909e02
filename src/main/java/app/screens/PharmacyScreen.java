package app.screens;

import android.text.TextUtils;
import android.view.View;

import app.screens2.BaseScreen;
import app.ui.PharmacyAddressFormatter;

import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.views.FormFieldView;

public final class PharmacyScreen extends BaseScreen
{
    ///////// Instance Members /////////  
    
    /**
     *  Validate the pharmacy manual entry form.
     */
    @Override
    public boolean validateField(Field field)
    {
        // Run basic form valaidation.
        boolean isValid = super.validateField(field);
        // A failed base validation returns early, so the state check and summary below only run
        // for an otherwise valid form.
        if(!isValid) return isValid;

        // Attempt to check validation of the state against the parent screen value.
        View stateView = (View)(valdaLor.get("manual_pharmacy.address.state_province"));
        if(stateView instanceof FormFieldView)
        {
            String stateValue = ((FormFieldView)stateView).getFieldValue();
            Object parentState = screenParams.params.get("state");
            // With no parent state the state check is skipped; otherwise the entered state must
            // match it exactly.
            if(parentState != null && !TextUtils.equals(stateValue, parentState.toString()))
            {
                String errorMessage = SdkCore.config.getString("The pharmacy you select must be in the same state as your visit.");
                if(SdkCore.isVoiceAssistantEnabled())
                    errorMessage = SdkCore.config.getString("1 of 1: %s", errorMessage);
                activity.showError(errorMessage);
                return false;
            }
        }

        // Collect all required pharmacy data elements.
        View nameView = (View)valdaLor.get("manual_pharmacy.pharmacy_nm");
        // Missing fields become empty strings so the formatter always receives every part.
        String name = nameView instanceof FormFieldView ? ((FormFieldView)nameView).getText() : "";

        View phoneView = (View)valdaLor.get("manual_pharmacy.phone.phone_number");
        String phone = phoneView instanceof FormFieldView ? ((FormFieldView)phoneView).getText() : "";

        View lineView = (View)valdaLor.get("manual_pharmacy.address.address_line1");
        String line1 = lineView instanceof FormFieldView ? ((FormFieldView)lineView).getText() : "";

        View cityView = (View)valdaLor.get("manual_pharmacy.address.city");
        String city = cityView instanceof FormFieldView ? ((FormFieldView)cityView).getText() : "";

        String state = stateView instanceof FormFieldView ? ((FormFieldView)stateView).getText() : "";

        View postalView = (View)valdaLor.get("manual_pharmacy.address.postal");
        String postalCode = postalView instanceof FormFieldView ? ((FormFieldView)postalView).getText() : "";

        // Build a pharmacy info string.
        String view = PharmacyAddressFormatter.format(name, line1, null, city, state, postalCode, phone);
        // The summary is stored in the screen params so it goes with the request.
        screenParams.params.put("pharmacy_view", view);

        return true;
    }
}
