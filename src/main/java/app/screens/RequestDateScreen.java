/*
 * Handles the request-date step. It finds the request_date field when that field is set up as a
 * date picker and applies the hidden schedule_delay as the picker's time interval. On submit it
 * sets mode to OND when the picker shows the localized "As soon as possible" text, and to SCH
 * otherwise.
 */
package app.screens;

import com.gardafen.members.sdk.api.RequestParams;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.views.FormFieldView;

import app.screens2.BaseScreen;

public final class RequestDateScreen extends BaseScreen {
    private FormFieldView datePicker;

    @Override
    public void onScreenSet(Screen screen) {
        super.onScreenSet(screen);

        Field requestDateField = Field.getFieldByName(screen.fields, "request_date");
        if (requestDateField != null && requestDateField.view != null && requestDateField.view instanceof FormFieldView) {
            FormFieldView view = (FormFieldView)requestDateField.view;
            // Only a field carrying the TDFieldOptionDatePicker option becomes the picker; without
            // one, the rest of this setup and the mode logic in createRequestParams are skipped.
            if (requestDateField.params.contains("TDFieldOptionDatePicker")) {
                datePicker = view;
            }
        }

        if (datePicker == null) {
            return;
        }

        Field scheduleDelayField = Field.getFieldByName(screen.hiddenFields, "schedule_delay");
        if (scheduleDelayField != null) {
            String scheduleDelay = scheduleDelayField.text;
            try {
                datePicker.setTimeInterval(Float.parseFloat(scheduleDelay));
            } catch (Exception e) {
                // a non-numeric delay keeps the current interval
            }
            // The picker is refreshed even when parsing fails; a delay of "2.5" sets an interval
            // of 2.5 first.
            datePicker.updateDatePicker();
        }

    }

    @Override
    public RequestParams createRequestParams() {
        RequestParams params = super.createRequestParams();

        if (datePicker != null) {
            String asapTimeVariable = com.gardafen.members.sdk.SdkCore.config.localize("As soon as possible");
            String requestDate = datePicker.getText();

            if (requestDate.equals(asapTimeVariable)) {
                params.params.put("mode", "OND");      // ASAP
            } else {
                params.params.put("mode", "SCH");      // Schedule
            }


            // The chosen date is also sent under request_dt whenever request_date is present.
            if (params.params.containsKey("request_date")) {
                params.params.put("request_dt", params.params.get("request_date"));
            }
        }
        
        return params;
    }
}
