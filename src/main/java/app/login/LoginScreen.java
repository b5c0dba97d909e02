/*
 * Drives the login form. When the screen is set, it pre-fills a remembered username and shows or
 * hides the biometric field. After the base class builds the views, it picks the form views out of
 * valdaLor by field name and wires touch, checkbox and text listeners. On showing and resizing, it
 * puts the buttons on software layers, refreshes fields and gives the main views one centered
 * width. On a login response with a current user, it records analytics, clears
 * DataScreen.cachedData and, when asked to, saves the username for next time. Request parameters
 * also gain a stored two-factor token.
 */
package app.login;

import app.res.BoolIds;

import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.activeandroid.query.Select;
import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.api.ApiClient;
import com.gardafen.members.sdk.api.ApiError;
import com.gardafen.members.sdk.api.RequestParams;
import com.gardafen.members.sdk.api.UrlResponse;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.HTTPCredential;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.data.User;
import com.gardafen.members.sdk.views.TDTextView;
import com.gardafen.members.sdk.views.FormCheckboxContainer;
import com.gardafen.members.sdk.views.form.text.label.FormTextLabelTextView;
import com.gardafen.members.sdk.views.CallToActionButton;
import com.gardafen.members.sdk.views.FieldView;
import com.gardafen.members.sdk.views.FormFieldView;

import app.screens.DataScreen;
import app.ui.NoOpViewActions;
import app.ui.SdkUtils;

import app.navigation.ScreenArgs;
import app.screens2.ConnectivityBridge;

import java.util.HashMap;
import java.util.List;

public final class LoginScreen extends ActivationScreen {
    private FormFieldView usernameField;
    private FormFieldView passwordField;
    private FieldView nextButton;
    private FieldView partnerLoginButton;
    private FormTextLabelTextView legalMessageView;
    private CallToActionButton signUpButton;
    private View biometricView;
    private ImageView logoView;
    private TDTextView titleView;
    private FormCheckboxContainer rememberUserView;
    /**
     * Key for the remembered username in screen.data: onScreenSet reads it, onUrlResponse writes
     * it and the checkbox listener removes it.
     */
    private final String usernameKey = "login_username";
    /**
     * Set only when the biometric field is shown, so otherwise the valdaLor lookup in onScreenSet
     * is made with null.
     */
    private String biometricFieldName;
    private LoginScreen currentScreen;

    /**
     * Centers the view horizontally and fixes its width. Its layout params are cast to
     * LinearLayout.LayoutParams, so the view must sit in a LinearLayout. Null views are skipped,
     * so optional fields that were not found cost nothing.
     */
    private void setViewWidth(View view, int desiredWidth) {
        if (view == null) {
            return;
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.width = desiredWidth;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Only when SdkCore.enabled, inserts title, subtitle and footer views at container indexes 0,
     * 1 and 2. It keeps the child at index 0 as the title only if that child is a TDTextView.
     */
    private void initTitleView() {
        if (SdkCore.enabled) {
            NoOpViewActions.addTitleView(this, 0);
            NoOpViewActions.addSubtitleView(this, 1);
            NoOpViewActions.addFooterView(this, 2);
            titleView = container.getChildAt(0) instanceof TDTextView ? (TDTextView) container.getChildAt(0) : null;
        }
    }

    /**
     * Shows ApiClient.baseUrl as the title text, and does nothing until initTitleView has found a
     * title view.
     */
    private void updateTitleText() {
        if (SdkCore.enabled) {
            if (titleView != null) {
                titleView.setText(ApiClient.baseUrl);
            }
        }
    }

    /**
     * Runs from onScreenSet as each button is found and again on every showing; a button that is
     * still null is skipped.
     */
    private void useSoftwareLayers() {
        if (nextButton != null) {
            nextButton.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        if (partnerLoginButton != null) {
            partnerLoginButton.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Biometrics are offered only while the screen is attached and the activity's biometric helper
     * reports that it is enabled.
     */
    private boolean shouldShowBiometric() {
        return isAttachedState() && activity.biometricHelper.isEnabled();
    }

    /**
     * Attaches a one-shot watcher, only when a username field exists and already holds text, such
     * as a remembered username. The first edit decides what is left of that text and resets the
     * input type to plain text.
     */
    private void addInputTypeWatcher() {
        if (usernameField == null) {
            return;
        }

        final FormFieldView localUserNameField = usernameField;

        if (localUserNameField.getFieldValue().isEmpty()) {
            return;
        }

        final EditText editText = localUserNameField.getEditText();
        if (editText != null && editText.getText().length() > 0) {
            editText.addTextChangedListener(new TextWatcher() {
                String previous = "";
                @Override
                public void onTextChanged(CharSequence s, int a, int b, int c) {
                    // With more than one character, the remembered value is replaced. Typing onto
                    // "alice" gives "alicex", which is longer than the previous text, so only "x"
                    // is kept. Deleting gives "alic", which is shorter, so the field is cleared.
                    // An edit of the same length keeps the text.
                    if (s.length() > 1) {
                        // The watcher removes itself before calling setText, so the programmatic
                        // change does not re-enter this callback and the watcher fires only once.
                        editText.removeTextChangedListener(this);
                        if (s.length() > previous.length()) {
                            editText.setText(s.toString().substring(s.length() - 1));
                        } else if (s.length() != previous.length()) {
                            editText.setText("");
                        }
                        editText.setInputType(InputType.TYPE_CLASS_TEXT);
                        // Suggestions are turned off when the field's params include
                        // TDFieldOptionAutoCorrectNone.
                        if (localUserNameField.getField().params.contains("TDFieldOptionAutoCorrectNone")) {
                            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        } else {
                            editText.setInputType(InputType.TYPE_CLASS_TEXT);
                        }
                        // Moves the cursor to the end of the new text; an out-of-range index is
                        // ignored.
                        try {
                            Selection.setSelection(editText.getText(),
                                    editText.length());
                        } catch (IndexOutOfBoundsException e) {
                            //IGNORE THIS
                        }
                    } else {
                        // With one character or none, the text is kept and only the watcher and
                        // input type change.
                        editText.removeTextChangedListener(this);
                        if (localUserNameField.getField().params.contains("TDFieldOptionAutoCorrectNone")) {
                            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        } else {
                            editText.setInputType(InputType.TYPE_CLASS_TEXT);
                        }

                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int a, int b, int c) {
                    // Keeps the text as it was before each change, so onTextChanged can tell
                    // whether it grew or shrank.
                    previous = s.toString();
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

        }
    }

    /**
     * Every main view gets the width 300 times SdkCore.defaultFontSize, rounded. For example, a
     * size of 1.5 gives 450. The sign-up button is resized only when sign-up is available, and
     * relayout then applies the new params.
     */
    @Override
    public void onScreenResized(int i, int i2) {
        //User has navigated away from BaseScreen
        if (!screen.name.equals(activity.getCurrentScreenName())) {
            return;
        }

        int width = Math.round(300.f * SdkCore.defaultFontSize);

        setViewWidth(usernameField, width);
        setViewWidth(passwordField, width);
        setViewWidth(rememberUserView, width);
        setViewWidth(nextButton, width);
        setViewWidth(partnerLoginButton, width);
        setViewWidth(biometricView, width);
        setViewWidth(legalMessageView, width);
        if (SdkCore.isSignUpAvailable()) {
            setViewWidth(signUpButton, width);
        }
        relayout();
    }

    /**
     * Each showing re-applies software layers, refreshes the field values and updates the title
     * text.
     */
    @Override
    public void onScreenShown(ScreenArgs screenArgs, HashMap args) {
        useSoftwareLayers();
        refreshFields();
        updateTitleText();
    }

    /**
     * After the base handling, the error is also sent to the tracker as an exception.
     */
    @Override
    public void onApiError(ApiError apiError) {
        super.onApiError(apiError);
        SdkCore.tracker.logException(new Exception("Login Error: " + apiError.toString()));
    }

    /**
     * Acts only when a current user exists after the base handling.
     */
    @Override
    public void onUrlResponse(UrlResponse urlResponse) {
        super.onUrlResponse(urlResponse);
        User user = SdkCore.lifecycle.getCurrentUser();
        if (user != null) {
            // Login tracking depends on the analyticsEnabled boolean resource.
            if (MainActivity.instance.getResources().getBoolean(BoolIds.analyticsEnabled)) {
                SdkCore.tracker.trackLogin();
            }
            // Drops the static cache in DataScreen at each login that has a user.
            DataScreen.cachedData = null;

            // With the remember box checked, the username goes into screen.data, which is
            // serialized into dbData and saved with the screen record. The next onScreenSet can
            // then pre-fill it.
            if (rememberUserView != null && rememberUserView.getCheckbox().isChecked()) {
                screen.data.put(usernameKey, user.getUsername());
                screen.dbData = SdkCore.lifecycle.toBytes(screen.data);
                SdkCore.lifecycle.saveScreenRecord(screen);
            }
        }
    }

    /**
     * This no-argument form only re-applies software layers.
     */
    @Override
    public void onScreenShown() {
        useSoftwareLayers();
    }

    /**
     * Order matters here. Field definitions are edited first, because super.onScreenSet builds the
     * views from them, and views are looked up in valdaLor only afterwards.
     */
    @Override
    public void onScreenSet(Screen screen) {
        this.screen = screen;
        currentScreen = this;

        // A remembered username is copied into any field named username or email, and that field
        // is marked with TDFieldOptionPassword.
        if (screen.data.containsKey(usernameKey)) {
            for (Field field : this.screen.fields) {
                if (field.name.equals("username") || field.name.equals("email")) {
                    field.text = (String) this.screen.data.get(usernameKey);
                    field.params.add("TDFieldOptionPassword");
                }
            }
        }

        // Each biometric-prompt field is shown or hidden through TDFieldOptionIgnore. Only shown
        // fields set biometricFieldName, and when there are several, the last one wins.
        for (Field field : this.screen.fields) {
            if (field.action != null && field.action.type.equals("showBiometricPrompt")) {
                if (shouldShowBiometric()) {
                    biometricFieldName = field.name;
                    field.params.remove("TDFieldOptionIgnore");
                } else {
                    field.params.add("TDFieldOptionIgnore");
                }
            }
        }

        super.onScreenSet(screen);
        biometricView = valdaLor.get(biometricFieldName);
        View usernameView = valdaLor.get("username");
        View emailView = valdaLor.get("email");
        // A username FormFieldView takes precedence over an email one.
        if (usernameView instanceof FormFieldView) {
            usernameField = (FormFieldView) usernameView;
        } else if (emailView instanceof FormFieldView) {
            usernameField = (FormFieldView) emailView;
        }
        View passwordView = valdaLor.get("password");
        if ((passwordView != null) && (passwordView instanceof FormFieldView)) {
            passwordField = (FormFieldView) passwordView;
        }
        View nextButtonView = valdaLor.get("nextButton");
        if (nextButtonView instanceof FieldView) {
            nextButton = (FieldView) nextButtonView;
            useSoftwareLayers();
        }
        View partnerLoginButtonView = valdaLor.get("loginWithLivongo");
        if (partnerLoginButtonView instanceof FieldView) {
            partnerLoginButton = (FieldView) partnerLoginButtonView;
            useSoftwareLayers();
        }
        View legalMessageTextView = valdaLor.get("livongoLegalMessage");
        if (legalMessageTextView instanceof FormTextLabelTextView) {
            legalMessageView = (FormTextLabelTextView) legalMessageTextView;
        }
        // The sign-up button is looked up only when sign-up is available, which matches the width
        // rule in onScreenResized.
        if (SdkCore.isSignUpAvailable()) {
            View signUpButtonView = valdaLor.get("signUpButton");
            if (signUpButtonView instanceof CallToActionButton) {
                signUpButton = (CallToActionButton) signUpButtonView;
            }
        }
        View logoCandidateView = valdaLor.get("gardafenLogo");
        if (logoCandidateView != null && logoCandidateView instanceof ImageView) {
            logoView = (ImageView) logoCandidateView;
            // Logo touches are handled unless the logoTouchDisabled resource is true or the
            // package name ends with .inhouse.wcag. The listener returns true, so it consumes
            // every touch event.
            boolean inHouse = activity.getPackageName().endsWith(".inhouse.wcag");
            if (!activity.getResources().getBoolean(BoolIds.logoTouchDisabled) && !inHouse) {
                logoView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        handleLogoTouch(event);
                        return true;
                    }
                });
            }
        }
        View rememberUserContainer = valdaLor.get("remember_user");
        if (rememberUserContainer != null && rememberUserContainer instanceof FormCheckboxContainer) {
            rememberUserView = (FormCheckboxContainer) rememberUserContainer;
            // Unchecking removes any remembered username, clears dbData and saves the record.
            // Checking saves nothing here; saving happens in onUrlResponse after login.
            rememberUserView.getCheckbox().setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (!b) {
                        //remove saved user name when unchecked
                        if (LoginScreen.this.screen.data.containsKey(usernameKey)) {
                            LoginScreen.this.screen.data.remove(usernameKey);
                            LoginScreen.this.screen.dbData = null;
                            SdkCore.lifecycle.saveScreenRecord(LoginScreen.this.screen);
                        }
                    }
                }
            });
        }
        // Must run after usernameField is found, because the watcher attaches only to a field that
        // already has text.
        addInputTypeWatcher();

        // Checking the box here fires the listener with true, which leaves the saved data as it
        // is.
        if (this.screen.data.containsKey(usernameKey)) {
            if (rememberUserView != null && rememberUserView.getCheckbox() != null) {
                rememberUserView.getCheckbox().setChecked(true);
            }
        }
        // Title views are inserted last, at the top of the container, once all field views exist.
        initTitleView();
    }

    /**
     * When z is true and the screen is attached, login goes through the biometric helper, with a
     * ConnectivityBridge on this screen as the callback; otherwise the base login runs.
     */
    @Override
    public void onLoginStart(boolean z, Integer num) {
        if (z && isAttachedState()) {
            activity.biometricHelper.authenticate(new ConnectivityBridge(this));
        } else {
            super.onLoginStart(z, num);
        }
    }

    /**
     * Standalone SDK builds return the base params unchanged. Otherwise, every stored
     * HTTPCredential row is read, and only the last one returned is used: its twoFactorToken, if
     * non-empty, is sent as two_factor_token.
     */
    @Override
    public RequestParams createRequestParams() {
        RequestParams params = super.createRequestParams();

        if (SdkUtils.isStandaloneSdk()) {
            return params;
        }

        List<HTTPCredential> serverResponseList = new Select()
                .from(HTTPCredential.class)
                .execute();

        if (serverResponseList != null && serverResponseList.size() > 0 &&
                serverResponseList.get(serverResponseList.size() - 1) != null) {

            HTTPCredential credential = serverResponseList.get(serverResponseList.size() - 1);

            if (credential != null && credential.twoFactorToken != null
                    && !credential.twoFactorToken.isEmpty()) {
                params.params.put("two_factor_token", credential.twoFactorToken);
            }
        }

        return params;
    }
}
