package app.screens;

import android.view.View;

import app.screens2.BaseScreen;
import app.ui.SdkUtils;

import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.views.FormFieldView;
import com.gardafen.members.sdk.views.SwitchFieldCell;

import org.json.JSONObject;

/**
 * Allergy entry form that passes the entered or selected allergy to its delegate and then returns
 * to the medical history screen.
 */
public final class AllergyEntryScreen extends BaseScreen
{
    ///////// Instance Methods: Data /////////

    private void saveAllergy()
    {
        // Hide the keyboard.
        SdkUtils.hideKeyboard(activity);

        // Stop if the form is invalid.
        if(!validateField(null)) return;

        // Gather allergy info from the screen data or the allergy form field.
        View allergyView = (View)valdaLor.get("allergy_reactantName");
        Object allergyData = screen.data.get("screen_data");
        String allergyName = "";
        String allergyLabel = "";
        String allergyCode = "";
        boolean isSelectedAllergy = false;

        // Use the allergy selected from `screen_data`, if any.
        if(allergyData != null && allergyData instanceof JSONObject)
        {
            allergyLabel = ((JSONObject)allergyData).optString("name");
            allergyCode = ((JSONObject)allergyData).optString("code");
            isSelectedAllergy = true;
        }

        // Set up any custom allergy, represented by the allergy form field.
        else if(allergyView != null && allergyView instanceof FormFieldView)
        {
            allergyName = ((FormFieldView)allergyView).getFieldValue();
            allergyLabel = ((FormFieldView)allergyView).getText();
        }

        // Set up any custom details for the allergy, represented by the reaction form field.
        String reaction = "";
        View reactionView = (View)valdaLor.get("allergy_reaction");
        if(reactionView != null && reactionView instanceof FormFieldView)
            reaction = ((FormFieldView)reactionView).getText();

        // Set up the allergy status data, which is represented by the status switch field.
        boolean isActive = false;
        View statusFieldView = (View)valdaLor.get("statusQuestion");
        if(statusFieldView != null && statusFieldView instanceof SwitchFieldCell)
        {
            SwitchFieldCell switchView = (SwitchFieldCell)statusFieldView;
            isActive = switchView.isSwitchOn();
        }

        // If the field value is empty, use the label.
        if(allergyName.isEmpty())
            allergyName = allergyLabel;

        // Pass the data to a delegate, if any.
        Object delegate = this.screen.delegate;
        if(delegate != null)
        {
            // Allergies.
            if(delegate instanceof MedicationAllergyScreen.AllergySelectListener)
                ((MedicationAllergyScreen.AllergySelectListener)delegate).onAllergySelected(allergyName, allergyLabel, allergyCode, reaction, isSelectedAllergy, isActive);
        }

        // Dismiss ourselves.
        activity.getMainHandler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                activity.rootController.hideModal();
            }
        }, 100);
    }


    ///////// Overriden Methods /////////

    @Override
    public void onScreenSet(Screen appState)
    {
        super.onScreenSet(appState);

        // Save the allergy when the add button is clicked.
        View addButtonView = (View)valdaLor.get("addButton");
        // Without an add button the form has no way to save.
        if(addButtonView != null)
            addButtonView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    saveAllergy();
                }
            });
    }
}
