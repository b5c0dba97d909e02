/*
 * Binds the card and billing fields of the inherited credit card form by key from valdaLor and
 * adds a scan-card button. After a server response it closes the screen only when the save had no
 * errors.
 */
package app.screens;

import app.screens2.CreditCardScreen;

import com.gardafen.members.sdk.api.UrlResponse;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.views.FormFieldView;

public final class CardDetailsScreen extends CreditCardScreen {
    @Override
    public void bindFields(Screen screen) {
        // Each key's view is cast to FormFieldView, so a view of any other type throws
        // ClassCastException.
        this.firstNameField = (FormFieldView) this.valdaLor.get("first_nm");
        this.lastNameField = (FormFieldView) this.valdaLor.get("last_nm");
        this.cardNumberField = (FormFieldView) this.valdaLor.get("masked_card_number");
        this.expMonthField = (FormFieldView) this.valdaLor.get("exp_month");
        this.expYearField = (FormFieldView) this.valdaLor.get("exp_year");
        this.address1Field = (FormFieldView) this.valdaLor.get("address1");
        this.address2Field = (FormFieldView) this.valdaLor.get("address2");
        this.cityField = (FormFieldView) this.valdaLor.get("city");
        this.stateField = (FormFieldView) this.valdaLor.get("state");
        this.zipField = (FormFieldView) this.valdaLor.get("zip");
        addScanCardButton();
    }

    @Override
    public void onUrlResponse(UrlResponse response) {
        super.onUrlResponse(response);
        // super.onUrlResponse always runs first; on errors the method stops here and the form
        // stays open for correction.
        if (response.hasErrors()) return;
        // Goes back once the card is saved without errors.
        this.activity.rootController.popScreen(true, false, null);
    }
}
