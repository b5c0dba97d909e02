/*
 * Saves the member's contact details and returns to the previous screen once the server reply has
 * no errors. Before sending, both phone slots are normalized and the current hearing_impaired
 * checkbox value is recorded under hearing_impaired_orig.
 */
package app.screens;

import android.view.View;

import com.gardafen.members.sdk.api.RequestParams;
import com.gardafen.members.sdk.api.UrlResponse;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.views.FormCheckboxContainer;

import app.screens2.BaseScreen;

import app.ui.SdkUtils;

public final class ContactInfoScreen extends BaseScreen {
    @Override
    public void onUrlResponse(UrlResponse response) {
        super.onUrlResponse(response);
        if (response.hasErrors()) return;
        // Goes back once the contact data is saved without errors.
        activity.rootController.popScreen(true, false, null);
    }

    @Override
    public RequestParams createRequestParams() {
        RequestParams params = super.createRequestParams();
        params = SdkUtils.normalizePhoneFields(params, "phone_faxes.0.");
        params = SdkUtils.normalizePhoneFields(params, "phone_faxes.1.");
        Field hearingImpairedField = Field.getFieldByName(screen.fields, "hearing_impaired");
        View fieldView;
        if (hearingImpairedField != null && (fieldView = hearingImpairedField.view) != null) {
            // The view is cast directly, so the hearing_impaired field is expected to be a
            // checkbox container; a null value is not recorded.
            FormCheckboxContainer checkbox = (FormCheckboxContainer)fieldView;
            Object val = checkbox.getFieldValue();
            if (val != null) {
                requestParams.params.put("hearing_impaired_orig", val);
            }
        }

        return params;
    }
}
