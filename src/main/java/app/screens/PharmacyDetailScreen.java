package app.screens;

import com.gardafen.members.sdk.api.RequestParams;
import com.gardafen.members.sdk.api.UrlResponse;
import com.gardafen.members.sdk.data.Action;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.Pharmacy;
import com.gardafen.members.sdk.data.Screen;

import java.util.HashMap;
import java.util.Iterator;

import app.screens2.BaseScreen;

import org.json.JSONObject;

public final class PharmacyDetailScreen extends BaseScreen {

    private JSONObject selectedData;

    /**
     * Flattens the pharmacy JSON into the keys sent to the server. A null input gives an empty
     * map, and any missing sub-object leaves its keys absent.
     */
    public static HashMap toPharmacyMap(JSONObject selectedData) {
        HashMap map = new HashMap();
        if (selectedData != null) {
            JSONObject addressData = selectedData.optJSONObject("address");
            if (addressData != null) {
                map.put("Address|AddressLine1", addressData.opt("address_line1"));
                map.put("Address|City", addressData.opt("city"));
                map.put("Address|State", addressData.opt("state_province"));
                map.put("Address|ZipCode", addressData.opt("postal"));
                map.put("party_address_id", addressData.opt("party_address_id"));
            }
            JSONObject faxData = selectedData.optJSONObject("work_fax");
            if (faxData != null) {
                // Area code and number are joined with no separator, so "555" and "1234567" give
                // "5551234567"; a missing part becomes an empty string.
                map.put("PrimaryFax", faxData.optString("area_code") + faxData.optString("phone_number"));
            }
            JSONObject phoneData = selectedData.optJSONObject("work_phone");
            if (phoneData != null) {
                map.put("PrimaryPhone", phoneData.optString("area_code") + phoneData.optString("phone_number"));
                map.put("party_phone_fax_id", phoneData.opt("party_phone_fax_id"));
            }
            map.put("StoreName", selectedData.opt("pharmacy_nm"));
            map.put("member_pharmacy_relation_id", selectedData.opt("member_pharmacy_relation_id"));
            map.put("erx_vendor_id", selectedData.opt("erx_vendor_id"));
            map.put("erx_vendor_code", selectedData.opt("erx_vendor_code"));
            map.put("isBranded", selectedData.opt("isBranded"));
            map.put("pharmacy_id", selectedData.opt("pharmacy_id"));
            map.put("twenty_four_hour_flg", selectedData.opt("twenty_four_hour_flg"));
            map.put("mail_order_flg", selectedData.opt("mail_order_flg"));
            map.put("serviceable_provinces", selectedData.opt("serviceable_provinces"));
        }
        return map;
    }

    @Override
    public void onUrlResponse(UrlResponse response) {
        // The base forwarding runs first, before the list screen is told to drop the pharmacy.
        super.onUrlResponse(response);

        // Scans the navigation stack and stops at the first PharmacyListScreen, so the chosen
        // pharmacy is removed from only one list; without such a screen nothing is removed.
        Iterator iterator = navigation.stack.iterator();
        while (iterator.hasNext()) {
            BaseScreen screen = (BaseScreen) iterator.next();
            if (screen instanceof PharmacyListScreen) {
                ((PharmacyListScreen) screen).removeMatchingPharmacy(selectedData);
                return;
            }
        }
    }

    @Override
    public void onScreenSet(Screen screen) {

        Object screenData = screen.data.get("screen_data");
        // Only a JSONObject is used; other values leave selectedData as it was from any earlier
        // call.
        if (screenData != null && screenData instanceof JSONObject) {
            JSONObject screenDataJSON = (JSONObject) screenData;
            selectedData = screenDataJSON.optJSONObject("selectedData");
            if (screen.action != null) {
                screen.action.data = screenDataJSON;
            }
        }

        // Without pharmacy data no field is filled and the base populateScreen is skipped too.
        if (selectedData == null) {
            return;
        }

        Pharmacy pharmacy = PharmacyListScreen.parsePharmacy(activity, selectedData);

        Field pharmacyStoreNameField = Field.getFieldByName(screen.fields, "pharmacy_name");
        if (pharmacyStoreNameField != null) {
            pharmacyStoreNameField.text = pharmacy.storeName;
        }
        Field pharmacyAddressField = Field.getFieldByName(screen.fields, "pharmacy_details");
        if (pharmacyAddressField != null) {
            // An empty address or fax marks the field with TDFieldOptionIgnore instead of showing
            // blank text.
            if (pharmacy.addressStringRaw.isEmpty()) {
                pharmacyAddressField.params.add("TDFieldOptionIgnore");
            }
            else {
                pharmacyAddressField.text = pharmacy.addressStringRaw;
            }
            pharmacyAddressField.accessibilityLabel = pharmacy.addressForAccessibilityString;
        }
        Field pharmacyPhoneButtonField = Field.getFieldByName(screen.fields, "pharmacy_phone_button");
        if (pharmacyPhoneButtonField != null) {
            String title = pharmacy.formattedPhoneNumber;
            pharmacyPhoneButtonField.title = title;
            // The phone action carries the same formatted number as the button title.
            if(pharmacyPhoneButtonField.action != null) pharmacyPhoneButtonField.action.value = title;
        }

        Field pharmacyFaxButtonField = Field.getFieldByName(screen.fields, "pharmacy_fax_button");
        if (pharmacyFaxButtonField != null) {
            if (pharmacy.formattedFaxNumber.isEmpty()) {
                pharmacyFaxButtonField.params.add("TDFieldOptionIgnore");
            }
            else {
                pharmacyFaxButtonField.title = pharmacy.formattedFaxNumber;
            }
        }
        Field pharmacy24hrField = Field.getFieldByName(screen.fields, "pharmacy_twenty_four_hour");
        if (pharmacy24hrField != null) {
            pharmacy24hrField.text = pharmacy.is24hrLabel;
        }

        // Fields are set before the base call so they are already filled when it runs.
        super.onScreenSet(screen);
    }

    @Override
    public RequestParams createRequestParams() {
        RequestParams payload = super.createRequestParams();

        // Read both ids before the map is replaced below; if the base payload lacks either, null
        // is stored under that key.
        Object member_id = payload.params.get("logged_in_member_id");
        Object beneficiary_id = payload.params.get("member_id");

        // Replacing the map drops every other key the base payload built, so only the two member
        // ids and selectedData are sent.
        payload.params = new HashMap();

        payload.params.put("logged_in_member_id", member_id);
        payload.params.put("member_id", beneficiary_id);

        payload.params.put("selectedData", toPharmacyMap(selectedData));

        return payload;
    }
}
