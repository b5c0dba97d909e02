/*
 * Handles a password form with two submit paths: a password button and a verification question
 * button. Validation marks the fields of the path not taken as bypassed so that only the chosen
 * path's fields are checked. onScreenShown clears those marks, and createRequestParams reads them
 * to send the username in place of the password entries. A response without errors pops the
 * screen.
 */
package app.screens;

import app.screens2.BaseScreen;

import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.api.ApiError;
import com.gardafen.members.sdk.api.RequestParams;
import com.gardafen.members.sdk.api.UrlResponse;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.data.User;
import com.gardafen.members.sdk.views.FormFieldView;

public final class PasswordScreen extends BaseScreen
{
    ///////// Instance Members: Views /////////  

    private FormFieldView oldPasswordField;
    private FormFieldView newPasswordField;
    private FormFieldView confirmPasswordField;
    private FormFieldView verificationField;

    /**
     * The bypass flags set here stay set after validation finishes; only onScreenShown clears
     * them.
     */
    @Override
    public boolean validateField(Field field)
    {
        if(field != null && field.name != null)
        {
            // Bypass verification code validation when submitting a new password.
            if(field.name.equals("passwordButton"))
                verificationField.setBypassIsValid(true);

            // Bypass password validation when answering the verification question.
            else if(field.name.equals("questionButton"))
            {
                // Bypassing the new password field is also the signal that createRequestParams
                // checks.
                oldPasswordField.setBypassIsValid(true);
                newPasswordField.setBypassIsValid(true);
                confirmPasswordField.setBypassIsValid(true);
            }
        }

        return super.validateField(field);
    }

    @Override
    public void onScreenShown()
    {
        super.onScreenShown();
        // Resets every bypass flag so that a path chosen earlier does not skip checks when the
        // screen is shown again.
        oldPasswordField.setBypassIsValid(false);
        newPasswordField.setBypassIsValid(false);
        confirmPasswordField.setBypassIsValid(false);
        verificationField.setBypassIsValid(false);
    }

    @Override
    public void onUrlResponse(UrlResponse request)
    {
        super.onUrlResponse(request);
        // Only a response without errors closes the screen; on errors the user stays on the form.
        if(request.hasErrors()) return;
        activity.rootController.popScreen(true, false, null);
    }


    ///////// Instance Members: Networking /////////

    @Override
    public void onScreenSet(Screen appState)
    {
        // Add extra bottom padding to the first field.
        if(appState.fields != null && !appState.fields.isEmpty())
        {
            Field introParagraph = (Field)appState.fields.get(0);
            // Adds lineSpacing only when the first field's bottom padding is zero, so 0 becomes
            // lineSpacing while a padding that is already set is kept.
            if(introParagraph.padding == null || introParagraph.padding.bottom == 0f) introParagraph.padding.bottom += lineSpacing;
        }

        super.onScreenSet(appState);

        // Find and cache our views.
        oldPasswordField = (FormFieldView)valdaLor.get("old_password");
        // These are direct casts, so these keys must map to FormFieldView entries; the other
        // methods use these fields without null checks.
        newPasswordField = (FormFieldView)valdaLor.get("password");
        confirmPasswordField = (FormFieldView)valdaLor.get("password_confirmation");
        verificationField = (FormFieldView)valdaLor.get("verification_response");
    }  

    @Override
    public RequestParams createRequestParams()
    {
        RequestParams params = super.createRequestParams();

        // When the password fields are bypassed, send the username instead of the password fields.
        if(newPasswordField.getBypassIsValid())
        {
            // On the verification question path, the username is sent and the three password
            // entries are removed from the request.
            User user = SdkCore.currentUser;
            if(user != null)
                params.params.put("user_nm", user.getUsername());
            params.params.remove("old_password");
            params.params.remove("password");
            params.params.remove("password_confirmation");
        }

        return params;
    }
}
