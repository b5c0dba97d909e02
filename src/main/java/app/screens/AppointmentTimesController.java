package app.screens;

import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.api.RequestParams;
import com.gardafen.members.sdk.api.UrlResponse;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.FieldOption;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.views.calendar.CalendarTimeField;
import com.gardafen.members.sdk.views.FormFieldView;

import java.util.HashSet;
import java.util.Set;

import app.screens2.BaseScreen;

/*
* Class to control and manipulate the appointment times screen
* */
public final class AppointmentTimesController extends BaseScreen {
    private String errorText = "";

    private String getUniqueTimesErrorText() {
        // The server text is cached on first use, and later calls reuse the stored errorText.
        if (errorText.isEmpty() && currentScreen.data.containsKey("alternative_time_error_text") && !currentScreen.data.get("alternative_time_error_text").toString().isEmpty()) {
            errorText = (String) currentScreen.data.get("alternative_time_error_text");
        }
        if (errorText.isEmpty()) {
            errorText = SdkCore.config.localize("Selected appointment times must be unique");
        }
        // This prefix wraps errorText every time it runs, so repeated calls nest the "1 of 1"
        // prefix.
        if (SdkCore.isVoiceAssistantEnabled()) {
            errorText = SdkCore.config.localize("1 of 1: %s", errorText);
        }
        return errorText;
    }

    @Override
    public boolean validateField(Field field) {
        // This check runs only after the base validation passes.
        boolean isValid = super.validateField(field);
        // since we already know that all fields are valid
        // we can do a simpler validation for unique times
        // by simply counting unique selected times; three are required
        if (isValid) {
            Set<String> selectedTimes = new HashSet<>();
            for (Field field : screen.fields) {
                if (field.name.contains("requested_dates.")) {
                    if (valdaLor.containsKey(field.name) && valdaLor.get(field.name) instanceof CalendarTimeField) {
                        CalendarTimeField dateTimePickerView = (CalendarTimeField) valdaLor.get(field.name);
                        if (dateTimePickerView.getFieldValue() instanceof String) {
                            selectedTimes.add((String) dateTimePickerView.getFieldValue());
                        }
                    }
                }
            }
            // Exactly three distinct values are needed; duplicate or missing pickers shrink the
            // set below three.
            if (selectedTimes.size() != 3) {
                activity.showError(getUniqueTimesErrorText());
                isValid = false;
            }
        }
        return isValid;
    }

    @Override
    public void onUrlResponse(UrlResponse response) {
        if (activity.rootController.hasModal()) {
            activity.rootController.hideModal();
        }
        super.onUrlResponse(response);
    }

    @Override
    public void onScreenSet(Screen screen) {
        for (Field field : screen.fields) {
            if (field.name.equals("communication_method")) {
                if (field.params != null && field.params.contains("TDFieldOptionLocked")) {
                    // The lock is cleared first so the options can be changed, and it is re-added
                    // only in phone-only mode.
                    field.params.remove("TDFieldOptionLocked");
                }
                // Only a Boolean true in phone_only forces phone; any other value defaults to
                // video.
                if (requestParams.params.containsKey("phone_only") && requestParams.params.get("phone_only") instanceof Boolean && ((Boolean) requestParams.params.get("phone_only"))) {
                    for (FieldOption option : field.options) {
                        if (option.name.toUpperCase().equals("VIDEO")) {
                            option.selected = false;
                        } else if (option.name.toUpperCase().equals("PHONE")) {
                            option.selected = true;
                        }
                    }
                    field.params.add("TDFieldOptionLocked");
                } else {
                    for (FieldOption option : field.options) {
                        if (option.name.toUpperCase().equals("VIDEO")) {
                            option.selected = true;
                        } else if (option.name.toUpperCase().equals("PHONE")) {
                            option.selected = false;
                        }
                    }
                }
            }
        }
        // The superclass builds the views, so the down arrow can be removed only after this call.
        super.onScreenSet(screen);
        for (Field field : screen.fields) {
            if (field.name.equals("communication_method")) {
                if (field.params.contains("TDFieldOptionLocked")) {
                    ((FormFieldView) field.view).removeDownArrow();
                }
            }
        }
    }

    @Override
    public void onFieldRendered(Field field) {
        if (!field.type.equals("formDateTimePicker")) {
            super.onFieldRendered(field);
        } else {
            // Disabled date-time pickers are not bound.
            if (((CalendarTimeField) field.view).isEnabled()) {
                super.onFieldRendered(field);
            }
        }
    }

    @Override
    public RequestParams createRequestParams() {
        RequestParams data = super.createRequestParams();
        if (data.params.containsKey("communication_method") && !data.params.get("communication_method").toString().isEmpty()) {
            // A non-empty communication method also sets the delivery fields, copying the method
            // into method_of_delivery.
            data.params.put("mode_of_delivery", "Scheduled");
            data.params.put("method_of_delivery", data.params.get("communication_method").toString());
        }
        return data;
    }
}
