package app.screens;

import app.screens2.CreditCardScreen;

import com.gardafen.members.sdk.api.UrlResponse;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.views.FormFieldView;

/**
 * Binds the card form to server field keys; the card number field shows the masked number.
 */
public final class CardDetailsScreen extends CreditCardScreen {
    @Override
    public void bindFields(Screen screen) {
        this.firstNameField = (FormFieldView) this.views.get("first_nm");
        this.lastNameField = (FormFieldView) this.views.get("last_nm");
        this.cardNumberField = (FormFieldView) this.views.get("masked_card_number");
        this.expMonthField = (FormFieldView) this.views.get("exp_month");
        this.expYearField = (FormFieldView) this.views.get("exp_year");
        this.address1Field = (FormFieldView) this.views.get("address1");
        this.address2Field = (FormFieldView) this.views.get("address2");
        this.cityField = (FormFieldView) this.views.get("city");
        this.stateField = (FormFieldView) this.views.get("state");
        this.zipField = (FormFieldView) this.views.get("zip");
        addScanCardButton();
    }

    @Override
    public void onResponse(UrlResponse response) {
        super.onResponse(response);
        // Refreshes the navigator data after every response handled by the base class.
        this.mainActivity.navigator.refreshData(true, false, null);
    }
}
