package app.screens;

import android.view.View;

import app.screens2.BaseScreen;
import app.ui.AnalyticsSink;
import app.ui.FieldUtilsKt;

import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.views.FieldView;
import com.gardafen.members.sdk.views.FormFieldView;

// Sign up screen that keeps the sign up button disabled until the username
// passes async validation.
public final class SignUpScreen extends BaseScreen {
    private FormFieldView usernameField;
    private FieldView signUpButton;

    /**
     * The button starts disabled and is only enabled by a validation event with no error.
     */
    private void bindValidation() {
        // set sign up button to disabled and update on availability of username
        signUpButton.setEnabled(false);

        // setup validation hooks
        usernameField.setOnAsyncValidationListener(new AnalyticsSink() {
            @Override
            public void recordError(long index, String error) {
                // disable the sign up button
                signUpButton.setEnabled(false);

                // clear the progress indicator
                activity.setLoading(false);
            }

            @Override
            public void recordEvent(long index, String error) {
                // only enable the sign up button for valid inputs
                if(error == null)
                    signUpButton.setEnabled(true);

                // otherwise show the validation error
                else
                    activity.showError(error);
            }

            @Override
            public void flush() {
                // Flush disables the button, so a new validation round must succeed before sign-up
                // is allowed.
                signUpButton.setEnabled(false);
            }
        });
    }

    @Override
    public void onScreenSet(Screen appState) {
        super.onScreenSet(appState);

        // Find and cache our views.
        View view = (View)valdaLor.get("username");
        if(view != null && view instanceof FormFieldView)
            usernameField = (FormFieldView)view;

        view = (View)valdaLor.get("signUpButton");
        if(view != null && view instanceof FieldView)
            signUpButton = (FieldView)view;

        // bind async validation when the username field uses it
        if (usernameField != null && FieldUtilsKt.isAsyncValidation(usernameField.getField()))
            if (signUpButton != null)
                bindValidation();
    }
}
