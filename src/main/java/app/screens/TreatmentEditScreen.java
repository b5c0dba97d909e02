package app.screens;

import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;

import app.ui.JsonConverter;
import app.ui.SdkUtils;

import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.views.ClickActionListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Medication search screen used to add or edit a treatment; a non-empty savedValues means an
 * existing treatment is being edited.
 */
public class TreatmentEditScreen extends SearchMedicationViewController
{
    public HashMap savedValues;

    @Override
    public String getItemName(int index)
    {
        try
        {
            // The cast throws ClassCastException when an item is not a JSONObject; only a missing
            // "name" key falls through to the empty string.
            JSONObject item = (JSONObject)items.get(index);
            return item.getString("name");
        }
        catch(JSONException e) 
        { 
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void stopPendingLoad(String identifier)
    {
        if(loadTask != null)
        {
            // Cancelling only a running or pending task; a finished task has nothing to stop, and
            // the loading indicator is left alone.
            if(loadTask.getStatus() == AsyncTask.Status.RUNNING || loadTask.getStatus() == AsyncTask.Status.PENDING)
            {
                loadTask.cancel(true);
                searchField.hideLoading();
            }
        }
        super.stopPendingLoad(identifier);
    }

    @Override
    public void onScreenSet(Screen screen)
    {
        // The same savedValues check decides the title here and the restore step below, so edit
        // mode and restored values always go together.
        if(savedValues != null && savedValues.size() > 0)
            screen.title = SdkCore.config.getString("Edit treatment");
        else
            screen.title = SdkCore.config.getString("Add new treatment");
        super.onScreenSet(screen);

        Field nextButton = Field.getFieldByName(screen.footerFields, "nextButton");
        if(nextButton != null)
        {
            nextButton.setOnActionListener(new ClickActionListener()
            {
                @Override
                public void onClick(Field field)
                {
                    submitTreatment();
                }
            });
        }

        // Listen for the return key on the EditText.
        if(searchField != null && searchField.getEditText() != null)
            searchField.getEditText().setOnKeyListener(new View.OnKeyListener()
            {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event)
                {
                    // Only handle matching key events for `action`.
                    if(keyCode != KeyEvent.KEYCODE_ENTER || event.getAction() != KeyEvent.ACTION_UP) return false;
                    // With no action there is no follow-up screen to type toward, so the key is
                    // left for the default handler.
                    if(screen.action == null) return false;

                    // Close the VK.
                    SdkUtils.hideKeyboard(activity);
                    // Returning true consumes the Enter release so the EditText does not act on it
                    // too.
                    return true;
                }
            });

        // Restore saved values, if present.
        if(savedValues != null && savedValues.size() > 0)
        {
            TreatmentFormHandler treatmentScreen = null;
            try
            {
                JSONObject json = (JSONObject)JsonConverter.toJsonValue(savedValues);
                // The treatment screen is built with the saved values as its data; if conversion
                // fails it is still built, just without them.
                treatmentScreen = (TreatmentFormHandler)Screen.loadScreenByIdentifier(activity, screen.action.value, createRequestParams(), callback, json);
            }
            catch(JSONException e)
            {
                e.printStackTrace();
                treatmentScreen = (TreatmentFormHandler)Screen.loadScreenByIdentifier(activity, screen.action.value, createRequestParams(), callback, null);
            }
            if(treatmentScreen != null)
            {
                // The first field of the treatment screen is taken as the name field, whose saved
                // value fills the search box.
                Field name = (Field)treatmentScreen.screen.fields.get(0);
                searchField.setTextValue((String)savedValues.get(name.name));
            }
        }
    }

    /**
     *  Submits the treatment form.
     */
    public void submitTreatment()
    {
        // Validate the form via the next button.
        Field nextButton = Field.getFieldByName(screen.footerFields, "nextButton");
        // Validation runs against the next button so the base class checks whatever that button
        // requires.
        if(!validateField(nextButton)) return;

        // Grab the JSON representation of the submit button's current selection.
        JSONObject selection = requestJson;

        // Create a local copy of the treatment screen, using the same screen identifier.
        Screen copyScreen = SdkCore.lifecycle.getScreenByName(screen.action.value);
        
        // Without a registered screen for this action there is nothing to push, so submission
        // stops silently.
        if(copyScreen == null) return;

        // Get the current search field value, so we can display this text in the below field when we return.
        Field nameField = (Field)copyScreen.fields.get(0);
        if(nameField != null)
            nameField.text = searchField.getFieldValue();

        // Create and populate our new screen instance.
        TreatmentFormHandler treatmentScreen = new TreatmentFormHandler();
        
        // Pass along any previous values.
        if(savedValues != null && savedValues.size() > 0)
        {
            // This is the same map, not a copy, so the put also updates this screen's savedValues.
            HashMap newValues = savedValues;
            if(nameField != null) newValues.put(nameField.name, nameField.text);
            treatmentScreen.savedValues = newValues;
        }

        // Assign the copied app state and selection values.
        treatmentScreen.screen = copyScreen;
        // A failed conversion is only logged; the next screen is still pushed with no saved
        // selections.
        try{ treatmentScreen.savedSelections = JsonConverter.toMap(selection); } catch(Exception e) { e.printStackTrace(); }

        // Assign our modal state, and push the next screen.
        treatmentScreen.screen.modalDelegate = screen.modalDelegate;
        screenStackController.pushScreen(treatmentScreen, true);
    }
}
