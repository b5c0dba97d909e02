package app.screens;

import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.SpannableStringBuilder;
import android.view.View;

import app.fields.LocationParamsKt;
import app.screens2.BaseScreen;
import app.screens2.SearchableScreen;

import app.resources.DrawableIds;

import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.api.RequestParams;
import com.gardafen.members.sdk.data.Action;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.views.FormFieldView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.thread.TaskExecutor;

import app.navigation.ScreenArgs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.FontStyles;
import app.ui.SdkUtils;
import app.ui.Logger2;
import app.ui.TypefaceSpan;

/**
 * Search screen that can fill a country, state or province field from the current location
 */
public final class ConsultSearchViewController extends SearchableScreen {
    /**
     * Styles the left icon of a field to match the location icon style
     *
     * @param field The field view to be styled
     */
    private void styleLeftIcon(View field) {
        if (!(field instanceof FormFieldView)) return;
        int leftIcon = DrawableIds.locationIcon;
        // Icon size scales with the SDK default font size; e.g. a default size of 2 gives
        // round(23.0) = 23 pixels.
        int pixels = Math.round(SdkCore.defaultFontSize * 11.5f);
        ((FormFieldView) field).setLeftIconTint(leftIcon, pixels, 0);
    }

    /**
     * Performs client-side filtering when the user inputs text on the field search
     *
     * @param text        The text used to filter the options
     * @param searchItems Array with all the options included in the search data
     */
    private void addFilteredOptions(String text, ArrayList searchItems) {
        // The leading space matches the suffix that decorateFieldText appends, so stripping it
        // leaves only the user's typed text.
        String currentLocation = " " + SdkCore.config.localize("current_location");
        String filter = text.replace(currentLocation, "");

        // The current location option always goes first; typing "Current Location",
        // or having location disabled, shows all options
        if (filter.equals(SdkCore.config.localize("Current Location")) || !app.ui.LocationPermissionHelper.hasFineLocationPermission(activity)) filter = "";
        // The current location entry is added even when the search data is empty, so the list is
        // never empty after filtering.
        JSONObject currentLocationOption = new JSONObject();

        try {
            currentLocationOption.put("text", SdkCore.config.localize("Current Location"));
            currentLocationOption.put("value", SdkCore.config.localize("Current Location"));
            // Index 0 is the current location entry; selectItem treats index 0 as a request to
            // clear the location.
            items.add(0, currentLocationOption);
        } catch (Exception ignored) {
        }

        // Then add the options that match the filter
        for (JSONObject option : (ArrayList<JSONObject>) searchItems)
            if (option.optString("text").toLowerCase(Locale.ENGLISH)
                    .contains(filter.toLowerCase(Locale.ENGLISH)))
                items.add(option);

        // Drop other "Current Location" entries after the first one
        if (items.size() > 1) {
            for (int i = 1; i < items.size(); i++) {
                JSONObject temp = (JSONObject) items.get(i);
                if (temp.optString("text").equals(SdkCore.config.localize("Current Location"))) {
                    items.remove(i--);
                }
            }
        }
    }

    /**
     * Adds the 'Current Location' tag to the field text
     *
     * @param field     The field view that will be decorated
     * @param fieldText The text to be decorated
     */
    private void decorateFieldText(FormFieldView field, String fieldText) {
        // Create first part of text
        SpannableStringBuilder currentLocationText = new SpannableStringBuilder(fieldText);
        // Marks where the field text ends, so the bold span covers only that text and the light
        // span covers only the appended tag.
        int fieldTextEndIndex = currentLocationText.length();

        // Add "current_location" to the end of text parameter
        currentLocationText.append(" ");
        currentLocationText.append(SdkCore.config.localize("current_location"));

        // Set custom font for first part of text
        Typeface boldFontFamily = FontStyles.fieldBodyFont().inBold().getTypeface();
        TypefaceSpan boldSpan = new TypefaceSpan(boldFontFamily);
        // The bold span covers the value text, e.g. "Texas" spans 0 to 5.
        currentLocationText.setSpan(boldSpan, 0, fieldTextEndIndex, 0);

        // Set custom font for second part of text
        Typeface lightfontFamily = FontStyles.fieldBodyFont().inLight().inItalics().getTypeface();
        TypefaceSpan lightSpan = new TypefaceSpan(lightfontFamily);
        // The light italic span covers the space and the localized tag that follow the value.
        currentLocationText.setSpan(lightSpan, fieldTextEndIndex, currentLocationText.length(), 0);

        // The screen's own search field is decorated through the screen, and any other field is
        // decorated directly.
        if (field == searchField)
            setDecoratedText(currentLocationText);
        else
            field.setDecoratedText(currentLocationText);
    }

    /**
     * Reusable method to get the search data from a field view that has this data in field options
     *
     * @param field View field that has the search data in the "field options" property
     * @return JSONArray that contains all the options
     */
    private JSONArray getSearchData(FormFieldView field) {
        if (field == null) return null;
        // Returns null when "search_data" is missing or is not a JSON array, so every caller must
        // check for null.
        Object data = SdkUtils.getFieldDataValue(field.getField(), "search_data");
        if (data instanceof JSONArray) {
            return (JSONArray) data;
        }
        return null;
    }

    /**
     * Hide the close icon, usually used when we are loading or inputting value but not yet selecting from options
     */
    private void hideCloseButton(FormFieldView searchField) {
        View closeButton = searchField.getCloseButton();
        if (closeButton != null) closeButton.setVisibility(View.GONE);
    }

    /**
     * Helper method to clear the 'Current location' input and restore all options again
     */
    private Runnable clearLocationTask = () -> clearCurrentLocation();

    private void clearCurrentLocation() {
        Logger2.logInfo(this, " running clearCurrentLocationInputAction ");

        // Drop other "Current Location" entries after the first one
        if (items.size() > 1) {
            for (int i = 1; i < items.size(); i++) {
                JSONObject temp = (JSONObject) items.get(i);
                if (temp.optString("text").equals(SdkCore.config.localize("Current Location"))) {
                    items.remove(i--);
                }
            }
        }

        // Emptying the text makes isFieldEmptyOrCurrent true again, so a later location can still
        // fill the field.
        setFieldText("");
        searchField.hideLoading();
        hideCloseButton(searchField);
    }

    /**
     * Helper method to set up the default field that should be shown while requesting LOCATION_PERMISSION
     */
    private Runnable resetFieldTask = () -> resetSearchField();

    private void resetSearchField() {
        // Shown while the location request is pending; clearCurrentLocation or resolveMatch hides
        // the loading indicator again.
        searchField.showLoading();
        hideCloseButton(searchField);
    }

    /**
     * Shows "Current Location" in the field and requests the location
     */
    private void showCurrentLocationOption(BaseScreen screen) {
        // Setting this text first keeps isFieldEmptyOrCurrent true, so the geocoder result may
        // overwrite it once it arrives.
        setFieldText(SdkCore.config.localize("Current Location"));
        activity.locationHelper.requestLocation(screen, resetFieldTask, null,
                clearLocationTask);
    }

    private void resolveLocationToField(Location location) {
        searchField.getLeftIcon().setAdjustViewBounds(false);

        // Geocoder lookups block, so they run on a separate thread; all view changes are posted
        // back to the main handler.
        TaskExecutor.Factory.newThread(new Runnable() {
            // Runs on the main thread through the handler post. It matches the geocoded address
            // against the field's options and decorates the field.
            private void resolveMatch(List lst, JSONArray data, String adminArea) {
                String fieldValue = "";
                String selectedValue = "";
                boolean isCountry = false;
                if (searchField.getField().name.equals("country_cd")) {
                    String countryFound = ((Address) lst.get(0)).getCountryName();
                    String countryFoundCode = ((Address) lst.get(0)).getCountryCode();
                    Logger2.logInfo(this, " Geocoder, resolved country: " + countryFound);
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject obj = data.optJSONObject(i);
                        if (obj != null) {
                            String countryText = obj.optString("text");
                            String countryValue = obj.optString("value");
                            // The country code must equal the option value; a "US" code also
                            // matches an option valued "USA".
                            if (countryFoundCode != null &&
                                    !countryValue.isEmpty() &&
                                    (countryFoundCode.equalsIgnoreCase(countryValue) ||
                                            countryFoundCode.equalsIgnoreCase("US") && countryValue.equalsIgnoreCase("USA"))) {
                                Logger2.logInfo(this, " Geocoder, found matching country: " + countryText + " - " + countryValue);
                                fieldValue = countryText;
                                selectedValue = countryValue;
                                break;
                            }
                        }
                    }
                    isCountry = true;
                } else if (searchField.getField().name.equals("state") || searchField.getField().name.equals("province")) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject obj = data.optJSONObject(i);
                        if (obj != null) {
                            String stateText = obj.optString("text");
                            // States are matched by display text against the geocoded admin area,
                            // ignoring case, not against the option value.
                            if (adminArea != null && !stateText.isEmpty() && adminArea.equalsIgnoreCase(stateText)) {
                                String stateValue = obj.optString("value");
                                Logger2.logInfo(this, " Geocoder, found matching state/province: " + stateText + " - " + stateValue);
                                fieldValue = stateText;
                                selectedValue = stateValue;
                                break;
                            }
                        }
                    }
                }
                if (!fieldValue.isEmpty()) {
                    // Reload the screen only when the selected value differs from the current
                    // field value, which avoids a needless refresh.
                    boolean unchanged = selectedValue.equals(searchField.getFieldValue());
                    decorateFieldText(searchField, fieldValue);
                    if (!unchanged) {
                        refreshScreen(screen);
                    }
                    if (isCountry) {
                        FormFieldView stateView = null;
                        // Takes the first view whose key contains "state", so country and state
                        // can both be filled from one location.
                        for (String key : (Set<String>) valdaLor.keySet()) {
                            if (key.contains("state")) {
                                View view = (View) valdaLor.get(key);
                                if (view instanceof FormFieldView) {
                                    stateView = (FormFieldView) view;
                                    break;
                                }
                            }
                        }
                        if (stateView != null) {
                            data = getSearchData(stateView);
                            if (data != null) {
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject obj = data.optJSONObject(i);
                                    if (obj != null) {
                                        String stateText = obj.optString("text");
                                        if (adminArea != null && !stateText.isEmpty() && adminArea.equalsIgnoreCase(stateText)) {
                                            Logger2.logInfo(this, " Geocoder, found matching state/province for state field: " + fieldValue + " - " + selectedValue);
                                            // Decorates with the geocoder's admin area text rather
                                            // than the option text; the two match only when case
                                            // is ignored.
                                            decorateFieldText(stateView, adminArea);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                hideCloseButton(searchField);
                searchField.hideLoading();
                // Re-enables the tracking that run() turned off for the duration of the lookup.
                SdkCore.trackingEnabled = true;
            }

            @Override
            public void run() {
                // Tracking stays off until a result or error is handled. Every branch turns it
                // back on.
                SdkCore.trackingEnabled = false;
                // Skipped if the user has already typed or picked a value, so a late location
                // never overwrites their choice.
                if (isFieldEmptyOrCurrent()) {
                    Geocoder geo = new Geocoder(activity);

                    if (Geocoder.isPresent()) {
                        Logger2.logInfo(this, " Geocoder is present");

                        try {
                            // Asks for up to 10 addresses, but only the first is used.
                            List lst = geo.getFromLocation(location.getLatitude(), location.getLongitude(), 10);
                            Logger2.logInfo(this, " Geocoder returned " + lst + " addresses");

                            JSONArray data = getSearchData(searchField);
                            // On these early returns the loading indicator and default field are
                            // cleared and tracking is turned back on.
                            if (lst.size() == 0 || data == null) {
                                SdkCore.trackingEnabled = true;
                                activity.getMainHandler().post(clearLocationTask);
                                return;
                            }

                            String adminArea = ((Address) lst.get(0)).getAdminArea();

                            Logger2.logInfo(this, " Geocoder, resolved state: " + adminArea);
                            activity.getMainHandler().post(() -> resolveMatch(lst, data, adminArea));
                        } catch (IOException e) {
                            Logger2.logError(this, " CurrentLocationGeocoder error: " + e.getMessage());

                            // Make sure we are clearing the loading and default field
                            SdkCore.trackingEnabled = true;
                            activity.getMainHandler().post(clearLocationTask);
                        }
                    } else {
                        SdkCore.trackingEnabled = true;
                        activity.getMainHandler().post(clearLocationTask);
                    }
                } else {
                    SdkCore.trackingEnabled = true;
                    activity.getMainHandler().post(clearLocationTask);
                }
            }
        }, "ConsultSearchViewController_runCurrentLocationGeocoder").start();
    }

    /**
     * Checks if the field is empty or is showing the localized 'Current location' as its text
     */
    private boolean isFieldEmptyOrCurrent() {
        String text = searchField.getText().toLowerCase();
        String currentLocation = SdkCore.config.localize("Current Location").toLowerCase();
        // A substring test, so a decorated text such as "Current Location" plus a tag still
        // counts.
        return searchField.getText().isEmpty() || text.contains(currentLocation);
    }

    /**
     * Checks if the field contains a valid option
     */
    private boolean isValidOption(FormFieldView searchField) throws JSONException {
        // Reads the search data from the screen's own search field, not from the parameter. A null
        // result means there is no valid option.
        JSONArray searchData = getSearchData(this.searchField);
        if (searchData == null) return false;
        String text = searchField.getText().replace(" " +
                SdkCore.config.localize("current_location"), "");
        boolean containsText = false;

        // getJSONObject and getString throw JSONException on a bad entry; the caller treats that
        // as an invalid option.
        for (int i = 0; i < searchData.length(); i++) {
            if (searchData
                    .getJSONObject(i)
                    .getString("text")
                    .equalsIgnoreCase(text)) {
                containsText = true;
                break;
            }
        }

        return containsText;
    }

    /**
     * Perform some required configurations once the screen is shown
     */
    private void onFieldActivated(Field field) {
        View thisField = field.view;
        styleLeftIcon(thisField);
    }

    @Override
    public void onLocationPermissionGranted() {
        Logger2.logInfo(this, " location permission granted");
        activity.locationHelper.requestLocation(this, resetFieldTask, null, clearLocationTask);
    }

    /**
     * Perform some required configurations once we receive a location from the OS
     */
    @Override
    public void onLocationUpdated(Location location) {
        super.onLocationUpdated(location);
        Logger2.logInfo(this, " onLocationReceived: " + location);

        searchField.showLoading();

        hideCloseButton(searchField);

        // Keep the address found on the field input (client side)
        resolveLocationToField(location);

        // Save the location in the request data (server side)
        LocationParamsKt.addLocationParams(requestParams, location);
    }

    /**
     * When the screen is opening, check if the searchField has some value but
     * display "current location" option if there is no value yet
     */
    @Override
    public void onScreenShown(ScreenArgs args, HashMap data) {
        super.onScreenShown(args, data);

        // Check if the search field has some value already
        final boolean searchFieldValueExists = searchField.getFieldValue() != null
                && !searchField.getFieldValue().isEmpty();

        Logger2.logInfo(this, " onStart, searchFieldValueExists: " + searchFieldValueExists);

        if (!searchFieldValueExists) {
            // Offer the location only when no value is preset, so a saved selection is kept.
            activity.locationHelper.runWhenLocationReady(() -> showCurrentLocationOption(ConsultSearchViewController.this), null);
        }
    }

    @Override
    public String getItemText(int i) {
        return ((JSONObject) items.get(i)).optString("text");
    }

    @Override
    public void onAction(Action action, Field field) {
        // Open the options instead while the field is empty or shows "Current Location"
        if (field != null
                && (searchField.getFieldValue() == null
                || searchField.getFieldValue().isEmpty()
                || searchField.getFieldValue().equals(SdkCore.config.localize("Current Location")))) {
            // An empty field or the placeholder text opens the picker instead of submitting.
            openFieldOptions(searchField.getField());
            return;
        }

        // Only continue when the text matches one of the search options
        try {
            if (isValidOption(searchField)) {
                super.onAction(action, field);
                return;
            }
        } catch (JSONException ignored) {
        }

        // Shown when the text matches no option or a bad entry throws a JSONException.
        final String errorMessage =
                SdkCore.config.localize("%s field is invalid", searchField.getField().title);
        activity.showError(errorMessage);
    }

    @Override
    public void selectItem(int i) {
        // Handle the intent to remove the "Current Location" entry on the field
        if (i == 0) {
            // Index 0 is always the current location entry added by addFilteredOptions.
            activity.locationHelper.confirmClear(clearLocationTask, this);
        } else {
            // When someone selects anything else than "Current Location" from the list
            HashMap selectedMap = new HashMap();
            selectedMap.put(searchField.getField().name,
                    ((JSONObject) items.get(i)).optString("value"));
            // Stores the option's value, while the field shows the option's text.
            selectedData = new JSONObject(selectedMap);
            setFieldText(((JSONObject) items.get(i)).optString("text"));
        }

        dismissEditor();
        // Rebuilds the list with an empty filter so all options show on the next open.
        onFilterChanged("");
        openResults();
    }

    /**
     * Filters the search options on the client side
     */
    @Override
    public void onFilterChanged(String text) {
        items.clear();
        ArrayList searchItems = new ArrayList();
        JSONArray searchData = getSearchData(searchField);

        // Add all the items to the search list for client-side filtering
        if (searchData != null) {
            for (int i = 0; i < searchData.length(); i++)
                searchItems.add(searchData.optJSONObject(i));
        }

        addFilteredOptions(text, searchItems);
        resultsAdapter.notifyDataSetChanged();
        super.onFilterChanged(text);
    }

    @Override
    public void onScreenSet(Screen screen) {
        super.onScreenSet(screen);
        styleLeftIcon(searchField);
    }

    @Override
    public void onFieldRendered(Field field) {
        // Edge case where search field uses an option for the default value
        if (field.params.contains("TDFieldOptionSearch") && field.view instanceof FormFieldView) {
            FormFieldView fieldView = (FormFieldView) field.view;

            // Handle scenario where searchField is preselected in backend and doesn't
            // need to bind text again
            Object defaultValue = getRequestValue(field.name, screen.name);
            JSONArray searchData = getSearchData(fieldView);
            if (defaultValue instanceof String && searchData != null) {
                for (int i = 0; i < searchData.length(); i++) {
                    JSONObject item = searchData.optJSONObject(i);
                    if (item != null) {
                        String key = item.optString("value");
                        if (!key.isEmpty() && key.equals(defaultValue)) {
                            if (fieldView == searchField)
                                setFieldText(item.optString("text"));
                            else
                                fieldView.setDecoratedText(new SpannableStringBuilder(item.optString("text")));
                            return;
                        }
                    }
                }
            }
        } else {
            // Only fields without the search option reach the default binding; a search field with
            // no matching preset gets no text at all.
            super.onFieldRendered(field);
        }
    }

    @Override
    public RequestParams createRequestParams() {
        RequestParams requestData = super.createRequestParams();
        for (String key : (Set<String>) valdaLor.keySet()) {
            View view = (View) valdaLor.get(key);
            if (view instanceof FormFieldView) {
                FormFieldView fieldView = (FormFieldView) view;
                if (fieldView.getField().params.contains("TDFieldOptionSearch")) {
                    Object param = requestData.params.get(fieldView.getField().name);
                    if (param instanceof String) {
                        String selectedMapValue = (String) param;
                        // Removes the " current_location" suffix so the server receives the plain
                        // option text.
                        requestData.params.put(fieldView.getField().name, selectedMapValue.replace(" " +
                                SdkCore.config.localize("current_location"), ""));
                    }
                }
            }
        }

        return requestData;
    }

    /**
     * Styles the search fields once they are loaded
     */
    @Override
    public void onFieldsLoaded(List fields) {
        super.onFieldsLoaded(fields);
        for (Field field : (List<Field>) fields) {
            if (field.params.contains("TDFieldOptionSearch")) {
                if (field.view instanceof FormFieldView) {
                    // Posted to the handler so the styling runs after the field views finish
                    // loading.
                    activity.getMainHandler().post(() -> onFieldActivated(field));
                }
            }
        }
    }

    /**
     * Removes the "Current Location" entry added onStart()
     */
    @Override
    public void onLocationPermissionDenied() {
        super.onLocationPermissionDenied();
        Logger2.logError(this, " location permissions DENIED");
        // Runs synchronously because this callback is already on the UI path.
        clearLocationTask.run();
    }
}
