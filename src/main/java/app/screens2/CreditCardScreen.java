/*
 * Binds a billing form's name, card, expiry and address views, fills them from request parameters,
 * and can add a card-scan button under the card number field. Each field reference is looked up
 * first under a billing or addresses.2 key and then under a cc_info key, so either naming scheme
 * is accepted. prefillScreenFields writes empty Field models before the base prefill and then
 * rebinds. restoreFieldValues later pushes values into the bound views, guarded by prefilled. The
 * scan button asks for camera permission when needed, and an activity result listener passes the
 * scan result to the SDK config.
 */
package app.screens2;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.LinearLayout;

import app.form.field.FieldView;
import app.ui.ActivityResultHandler;
import app.ui.PermissionResultListener;
import app.ui.SdkUtils;
import units.DimensionUtils;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.SdkConfig;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.FieldOption;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.views.ClickActionListener;
import com.gardafen.members.sdk.views.FormFieldView;

public class CreditCardScreen extends BaseScreen {
    /**
     * Each reference stays null when neither of its two keys is in valdaLor; restoreFieldValues
     * and addScanCardButton check for null before using it.
     */
    protected FormFieldView address1Field;
    protected FormFieldView address2Field;
    protected FormFieldView cardNumberField;
    protected FormFieldView cityField;
    protected FormFieldView expMonthField;
    protected FormFieldView expYearField;
    protected FormFieldView firstNameField;
    protected FormFieldView lastNameField;
    protected FormFieldView stateField;
    protected FormFieldView zipField;
    /**
     * Set at the end of the first restoreFieldValues pass, so later calls run only the base
     * restore and never reapply request values.
     */
    boolean prefilled;

    @Override // app.screens2.BaseScreen
    public void bindFields(Screen screen) {
        super.bindFields(screen);
        // A null result for the billing key falls back to the cc_info key, and if both are missing
        // the reference stays null; the same pattern repeats for every field below.
        FormFieldView firstName = (FormFieldView) this.valdaLor.get("billing.first_name");
        this.firstNameField = firstName;
        if (firstName == null) {
            this.firstNameField = (FormFieldView) this.valdaLor.get("cc_info.first_nm");
        }
        FormFieldView lastName = (FormFieldView) this.valdaLor.get("billing.last_name");
        this.lastNameField = lastName;
        if (lastName == null) {
            this.lastNameField = (FormFieldView) this.valdaLor.get("cc_info.last_nm");
        }
        FormFieldView cardNumber = (FormFieldView) this.valdaLor.get("billing.card_number");
        this.cardNumberField = cardNumber;
        if (cardNumber == null) {
            this.cardNumberField = (FormFieldView) this.valdaLor.get("cc_info.masked_card_number");
        }
        FormFieldView expMonth = (FormFieldView) this.valdaLor.get("billing.exp_month");
        this.expMonthField = expMonth;
        if (expMonth == null) {
            this.expMonthField = (FormFieldView) this.valdaLor.get("cc_info.exp_month");
        }
        FormFieldView expYear = (FormFieldView) this.valdaLor.get("billing.exp_year");
        this.expYearField = expYear;
        if (expYear == null) {
            this.expYearField = (FormFieldView) this.valdaLor.get("cc_info.exp_year");
        }
        // Address views use index 2 of addresses as the primary key, while prefill and restore
        // read their source values from index 0 in the request parameters.
        FormFieldView address1 = (FormFieldView) this.valdaLor.get("addresses.2.address_line_1");
        this.address1Field = address1;
        if (address1 == null) {
            this.address1Field = (FormFieldView) this.valdaLor.get("cc_info.address1");
        }
        FormFieldView address2 = (FormFieldView) this.valdaLor.get("addresses.2.address_line_2");
        this.address2Field = address2;
        if (address2 == null) {
            this.address2Field = (FormFieldView) this.valdaLor.get("cc_info.address2");
        }
        FormFieldView city = (FormFieldView) this.valdaLor.get("addresses.2.city");
        this.cityField = city;
        if (city == null) {
            this.cityField = (FormFieldView) this.valdaLor.get("cc_info.city");
        }
        FormFieldView state = (FormFieldView) this.valdaLor.get("addresses.2.state");
        this.stateField = state;
        if (state == null) {
            this.stateField = (FormFieldView) this.valdaLor.get("cc_info.state");
        }
        FormFieldView zip = (FormFieldView) this.valdaLor.get("addresses.2.postal");
        this.zipField = zip;
        if (zip == null) {
            this.zipField = (FormFieldView) this.valdaLor.get("cc_info.zip");
        }
        // Runs on every bindFields call, including the second bind at the end of
        // prefillScreenFields.
        addScanCardButton();
    }

    @Override // app.screens2.BaseScreen
    public void prefillScreenFields(Screen screen) {
        // Text fields are filled only when their text is empty, so text the screen already carries
        // wins over request parameters; a null parameter leaves the field untouched.
        for (Field field : screen.fields) {
            // The first name reads the first_name parameter, while the last name below reads
            // last_nm.
            if ((field.name.equals("billing.first_name") || field.name.equals("cc_info.first_nm")) && field.text.isEmpty() && this.requestParams.params.get("first_name") != null) {
                field.text = this.requestParams.params.get("first_name").toString();
            }
            if ((field.name.equals("billing.last_name") || field.name.equals("cc_info.last_nm")) && field.text.isEmpty() && this.requestParams.params.get("last_nm") != null) {
                field.text = this.requestParams.params.get("last_nm").toString();
            }
            if ((field.name.equals("addresses.2.address_line_1") || field.name.equals("cc_info.address1")) && field.text.isEmpty() && this.requestParams.params.get("addresses.0.address_line_1") != null) {
                field.text = this.requestParams.params.get("addresses.0.address_line_1").toString();
            }
            if ((field.name.equals("addresses.2.address_line_2") || field.name.equals("cc_info.address2")) && field.text.isEmpty() && this.requestParams.params.get("addresses.0.address_line_2") != null) {
                field.text = this.requestParams.params.get("addresses.0.address_line_2").toString();
            }
            if ((field.name.equals("addresses.2.city") || field.name.equals("cc_info.city")) && field.text.isEmpty() && this.requestParams.params.get("addresses.0.city") != null) {
                field.text = this.requestParams.params.get("addresses.0.city").toString();
            }
            // State has no emptiness check: every option whose value equals the string form of
            // addresses.0.state is marked selected, and non-matching options keep their current
            // selected flag.
            if ((field.name.equals("addresses.2.state") || field.name.equals("cc_info.state")) && this.requestParams.params.get("addresses.0.state") != null) {
                for (FieldOption fieldOption : field.options) {
                    if (fieldOption.value.equals(this.requestParams.params.get("addresses.0.state").toString())) {
                        fieldOption.selected = true;
                    }
                }
            }
            if ((field.name.equals("addresses.2.postal") || field.name.equals("cc_info.zip")) && field.text.isEmpty() && this.requestParams.params.get("addresses.0.postal") != null) {
                field.text = this.requestParams.params.get("addresses.0.postal").toString();
            }
        }
        // The base prefill runs after the models are filled, then bindFields re-resolves the ten
        // field references and calls addScanCardButton again.
        super.prefillScreenFields(screen);
        bindFields(screen);
    }

    @Override // app.screens2.BaseScreen
    public void restoreFieldValues() {
        // The base restore always runs; the request-parameter pass below runs only until prefilled
        // is set.
        super.restoreFieldValues();
        if (this.prefilled) {
            return;
        }
        // A view is filled only when it is bound, the short parameter key (first_nm, address1,
        // city and so on) is absent, and the long key holds a String; a non-String value such as a
        // number is skipped, not converted.
        if (this.firstNameField != null && !this.requestParams.params.containsKey("first_nm") && this.requestParams.params.containsKey("first_name") && (this.requestParams.params.get("first_name") instanceof String)) {
            this.firstNameField.setTextValue((String) this.requestParams.params.get("first_name"));
        }
        // This branch reads last_name, unlike prefillScreenFields, which reads last_nm.
        if (this.lastNameField != null && !this.requestParams.params.containsKey("last_nm") && this.requestParams.params.containsKey("last_name") && (this.requestParams.params.get("last_name") instanceof String)) {
            this.lastNameField.setTextValue((String) this.requestParams.params.get("last_name"));
        }
        if (this.address1Field != null && !this.requestParams.params.containsKey("address1") && this.requestParams.params.containsKey("addresses.0.address_line_1") && (this.requestParams.params.get("addresses.0.address_line_1") instanceof String)) {
            this.address1Field.setTextValue((String) this.requestParams.params.get("addresses.0.address_line_1"));
        }
        if (this.address2Field != null && !this.requestParams.params.containsKey("address2") && this.requestParams.params.containsKey("addresses.0.address_line_2") && (this.requestParams.params.get("addresses.0.address_line_2") instanceof String)) {
            this.address2Field.setTextValue((String) this.requestParams.params.get("addresses.0.address_line_2"));
        }
        if (this.cityField != null && !this.requestParams.params.containsKey("city") && this.requestParams.params.containsKey("addresses.0.city") && (this.requestParams.params.get("addresses.0.city") instanceof String)) {
            this.cityField.setTextValue((String) this.requestParams.params.get("addresses.0.city"));
        }
        if (this.stateField != null && !this.requestParams.params.containsKey("state") && this.requestParams.params.containsKey("addresses.0.state") && (this.requestParams.params.get("addresses.0.state") instanceof String)) {
            this.stateField.setTextValue((String) this.requestParams.params.get("addresses.0.state"));
        }
        if (this.zipField != null && !this.requestParams.params.containsKey("zip") && this.requestParams.params.containsKey("addresses.0.postal") && (this.requestParams.params.get("addresses.0.postal") instanceof String)) {
            String postal = (String) this.requestParams.params.get("addresses.0.postal");
            // Nine-digit postal codes are shown in ZIP+4 form
            if (postal.length() == 9) {
                // For example 123456789 becomes 12345-6789; any other length, such as 12345 or an
                // already hyphenated ten-character value, is passed through unchanged.
                postal = postal.substring(0, 5) + "-" + postal.substring(5, 9);
            }
            this.zipField.setTextValue(postal);
        }
        // Set even when no view was filled, so a screen with no matching parameters also skips
        // this pass on later calls.
        this.prefilled = true;
    }

    protected void addScanCardButton() {
        // Built only when card scanning is both available and enabled in the config; otherwise
        // neither the button nor the activity result listener is installed.
        if (SdkUtils.isCardIoAvailable() && SdkCore.config.isCardScanEnabled()) {
            // The button is a synthetic Field rendered through FieldView, with bold and left-icon
            // options, a localized title and a camera image.
            Field field = new Field();
            field.params.add("TDFieldOptionBold");
            field.params.add("TDFieldOptionIconLeft");
            field.name = "scanCardButton";
            field.title = SdkCore.config.localize("Scan card");
            field.image = "icn-camera";
            field.clickActionListener = new ClickActionListener() {
                @Override // com.gardafen.members.sdk.views.ClickActionListener
                public void onClick(Field clickedField) {
                    // The tap is tracked only when a config is present; the permission check and
                    // scan below do not depend on it.
                    SdkConfig config = SdkCore.config;
                    if (config != null) {
                        config.trackEvent("Scan Credit Card", CreditCardScreen.this.screen.name, "");
                    }
                    // The scan starts at once when camera access is already held.
                    if (CreditCardScreen.this.activity.checkSelfPermission("android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                        CreditCardScreen.this.startCardScan();
                        return;
                    }
                    // The listener is registered before requestPermissions is called, so the
                    // result for request code 23456 reaches it.
                    CreditCardScreen.this.activity.setPermissionResultListener(new PermissionResultListener() {
                        @Override // app.ui.PermissionResultListener
                        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                            BaseScreen baseScreen = CreditCardScreen.this;
                            MainActivity mainActivity = CreditCardScreen.this.activity;
                            // The flag is cleared on every result and set again only when the scan
                            // is about to start.
                            mainActivity.externalUiShowing = false;
                            if (requestCode == 23456) {
                                // An empty grantResults array counts as denied; on denial nothing
                                // else happens and no scan starts.
                                int grantResult = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
                                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                                    mainActivity.externalUiShowing = true;
                                    mainActivity.cameraPermissionGranted = true;
                                    baseScreen.startCardScan();
                                }
                            }
                        }
                    });
                    // Set to true just before the permission request; the result listener clears
                    // it.
                    CreditCardScreen.this.activity.externalUiShowing = true;
                    CreditCardScreen.this.activity.requestPermissions(new String[]{"android.permission.CAMERA"}, 23456);
                }
            };
            FieldView fieldView = new FieldView(this.activity, field);
            if (fieldView.getImage() != null) {
                // Image and label get the same tint, the image gets wrap-content size, an 8 dp
                // right margin and bottom baseline alignment, and the label's container is set to
                // importance 4, which hides it and its children from accessibility services.
                fieldView.getImage().setColorFilter(-16752388);
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(-2, -2);
                imageParams.rightMargin = DimensionUtils.dpToPx(8);
                fieldView.getImage().setBaselineAlignBottom(true);
                fieldView.getImage().setLayoutParams(imageParams);
                fieldView.getLabel().setTextColor(-16752388);
                fieldView.getLabel().setTypeface(SdkCore.mediumFont);
                ((View) fieldView.getLabel().getParent()).setImportantForAccessibility(4);
            }
            // Without a bound card number field the button is created but never attached to any
            // view.
            if (this.cardNumberField != null) {
                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-2, -2);
                buttonParams.topMargin = DimensionUtils.dpToPx(16);
                fieldView.setLayoutParams(buttonParams);
                this.cardNumberField.addView(fieldView);
            }
            // Registered whether or not the button was attached. It hides the keyboard on every
            // activity result, but forwards the intent to handleCardScanResult only for request
            // code 67890 with a config and a bound card number field.
            this.activity.setActivityResultListener(new ActivityResultHandler() {
                @Override // app.ui.ActivityResultHandler
                public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
                    SdkUtils.hideKeyboard(CreditCardScreen.this.activity);
                    if (67890 == requestCode && SdkCore.config != null && CreditCardScreen.this.cardNumberField != null) {
                        SdkCore.config.handleCardScanResult(intent);
                    }
                }
            });
        }
    }
}
