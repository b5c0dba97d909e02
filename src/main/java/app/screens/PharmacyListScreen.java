/*
 * Turns the pharmacy JSON in the screen's data into Pharmacy objects and table rows, and handles
 * the list's add, remove, dialog and map actions. getScreenRows pulls the raw array,
 * rebuildRowData parses it into the pharmacies field and rebuilds rowData from it, and
 * removeMatchingPharmacy edits both lists in place before reloading. The pharmacies list is the
 * shared state: hasMoreRows, performAction and removeMatchingPharmacy all read it, so they see an
 * empty list until rebuildRowData has run.
 */
package app.screens;

import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.Pharmacy;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.data.TDDialog;
import com.gardafen.members.sdk.data.TDDialogKt;
import com.gardafen.members.sdk.data.rows.TableRowData;

import app.screens2.BaseScreen;

import org.json.JSONObject;

import app.ui.PharmacyAddressFormatter;
import app.ui.SdkUtils;
import app.ui.Logger2;

public final class PharmacyListScreen extends TableScreen {
    /**
     * Parsed Pharmacy objects in the same order as the raw rows; cleared and refilled on every
     * rebuildRowData call.
     */
    private java.util.ArrayList pharmacies = new java.util.ArrayList();

    /**
     * Copies fields from one pharmacy JSON object using optString, so missing keys read as empty
     * strings rather than throwing. The formatted address strings are built only when the address
     * object exists and at least one of its main parts is non-empty; addressLine2 does not count
     * toward that check.
     */
    public static Pharmacy parsePharmacy(android.content.Context context, org.json.JSONObject pharmacy) {
        Pharmacy result = new Pharmacy();
        result.rawData = pharmacy;
        result.storeName = pharmacy.optString("pharmacy_nm");
        JSONObject address = pharmacy.optJSONObject("address");
        if (address != null) {
            result.addressLine1 = address.optString("address_line1");
            result.addressLine2 = address.optString("address_line2");
            result.city = address.optString("city");
            result.state = address.optString("state_province");
            result.zip = address.optString("postal");
            result.stateName = address.optString("state_name");
            if (
                !result.addressLine1.isEmpty() ||
                !result.city.isEmpty() ||
                !result.state.isEmpty() ||
                !result.zip.isEmpty() ||
                !result.stateName.isEmpty()
            ) {
                result.addressStringRaw = PharmacyAddressFormatter.format(result, false);
                result.addressForAccessibilityString = PharmacyAddressFormatter.format(result, true);
            }
        }
        result.addressString.append(result.addressStringRaw);
        // Each flag is true only for the exact string "Y"; any other value, including lowercase or
        // a missing key, gives false.
        result.is24hr = pharmacy.optString("twenty_four_hour_flg").equals("Y");
        result.is24hrLabel = pharmacy.optString("twenty_four_hour_flg_label");
        result.isMailOrder = pharmacy.optString("mail_order_flg").equals("Y");
        JSONObject phone = pharmacy.optJSONObject("work_phone");
        if (phone != null) {
            String areaCode = phone.optString("area_code");
            String phoneNumber = phone.optString("phone_number");
            result.primaryPhone = areaCode + phoneNumber;
            // The length check guards the substring calls. For example, area code "555" and number
            // "1234567" give "(555) 123-4567". A number of four characters or fewer leaves
            // formattedPhoneNumber unset, although primaryPhone is still stored.
            if (!result.primaryPhone.isEmpty() && phoneNumber.length() > 4) {
                result.formattedPhoneNumber =
                    "(" + areaCode + ") " + phoneNumber.substring(0, 3) + "-" + phoneNumber.substring(3, phoneNumber.length());
            }
        }
        JSONObject fax = pharmacy.optJSONObject("work_fax");
        if (fax != null) {
            String areaCode = fax.optString("area_code");
            String faxNumber = fax.optString("phone_number");
            String fullFaxNumber = areaCode + faxNumber;
            // Uses the same formatting as the phone, but the joined digits are not kept; only the
            // formatted form is stored.
            if (!fullFaxNumber.isEmpty() && faxNumber.length() > 4) {
                result.formattedFaxNumber =
                    "(" + areaCode + ") " + faxNumber.substring(0, 3) + "-" + faxNumber.substring(3, faxNumber.length());
            }
        }
        result.erxVendorId = pharmacy.optString("erx_vendor_id");
        result.erxVendorCode = pharmacy.optString("erx_vendor_code");
        result.pharmacy_id = pharmacy.optString("pharmacy_id");
        return result;
    }

    public void refreshScreen() {
        activity.rootController.popScreen(true, false, screen.name);
    }

    /**
     * Empties destination first, so a null array leaves it empty. Entries that are not JSON
     * objects are skipped, so the result can be shorter than rows.
     */
    public static void parsePharmacies(android.content.Context context, org.json.JSONArray rows, java.util.ArrayList destination) {
        destination.clear();
        if (rows == null) {
            return;
        }
        for (int i = 0; i < rows.length(); i++) {
            JSONObject item = rows.optJSONObject(i);
            if (item != null) {
                destination.add(parsePharmacy(context, item));
            }
        }
    }

    @Override
    public void onJsonReceived(org.json.JSONObject data) {
        super.onJsonReceived(data);
        Object screenDialogName = SdkUtils.getScreenDataValue(screen, "screenDialogName");
        if (!(screenDialogName instanceof String)) {
            return;
        }
        Logger2.logInfo(this, "Triggering dialog with name: " + (String)screenDialogName);
        TDDialog dialog = TDDialogKt.dialogByName(screen, (String)screenDialogName);
        if (dialog == null) {
            return;
        }
        Object screenDialogMappings = SdkUtils.getScreenDataValue(screen, "screenDialogMappings");
        // The mapping is optional; when it is present, its fieldName and fieldTitle are passed to
        // the dialog before the dialog is shown.
        if (screenDialogMappings instanceof JSONObject) {
            JSONObject mappings = (JSONObject)screenDialogMappings;
            dialog.mapFieldTitle(mappings.optString("fieldName"), mappings.optString("fieldTitle"));
        }
        activity.showDialog(this, dialog);
    }

    @Override
    public String getAddButtonTitle() {
        Object footerText = SdkUtils.getScreenDataValue(screen, "footer_text");
        if (!(footerText instanceof String)) {
            return SdkCore.config.localize("Add a Pharmacy");
        }
        return (String)footerText;
    }

    @Override
    public org.json.JSONArray getScreenRows() {
        Object screenData = null;
        if (screen.data.containsKey("screen_data")) {
            screenData = screen.data.get("screen_data");
            if (screenData instanceof JSONObject) {
                return ((JSONObject)screenData).optJSONArray("pharmacies");
            }
        }
        return null;
    }

    @Override
    public boolean hasMoreRows() {
        return pharmacies.size() > visibleCount;
    }

    @Override
    public String getEmptyTitle(boolean isEmpty) {
        if (screen.name.equals("PharmacyList")) {
            String title;
            if (isEmpty) {
                title = "You have no saved pharmacies";
            } else {
                title = "Your pharmacies";
            }
            return SdkCore.config.localize(title);
        }
        return super.getEmptyTitle(isEmpty);
    }

    /** The map opened from this list plots the pharmacies listed here, each as "address (name)". */
    @Override
    public void performAction(com.gardafen.members.sdk.data.Action action, com.gardafen.members.sdk.data.Field field) {
        // The parent action runs first, so a map handler screen it leaves on top of the stack is
        // what the check below finds.
        super.performAction(action, field);
        if (screenStackController.getTopScreen() instanceof PharmacyMapHandler) {
            java.util.ArrayList<String> addresses = new java.util.ArrayList<>();
            for (Object pharmacy : pharmacies) addresses.add(((Pharmacy) pharmacy).addressStringRaw + " (" + ((Pharmacy) pharmacy).storeName + ")");
            ((PharmacyMapHandler) screenStackController.getTopScreen()).setAddresses(addresses);
        }
    }

    @Override
    public void onAddClicked() {
        Screen addScreen = SdkCore.lifecycle.getScreenByName("PharmacyAddSearch");
        if (addScreen == null) {
            return;
        }
        addScreen.delegate = this;
        BaseScreen screenObj = activity.screenFactory.createScreen(addScreen.osController);
        screenObj.screen = addScreen;
        screenObj.parentScreen = this.parentScreen;
        screenStackController.pushScreen(screenObj, true);
    }

    @Override
    public void rebuildRowData() {
        parsePharmacies(activity, rawRows, pharmacies);
        rowData.clear();
        java.util.Iterator iter = pharmacies.iterator();
        while (iter.hasNext()) {
            Pharmacy pharmacy = (Pharmacy)iter.next();
            TableRowData row = new TableRowData(pharmacy.storeName, pharmacy.addressString, pharmacy.rawData, this);
            row.is24hr = pharmacy.is24hr;
            row.isMailOrder = pharmacy.isMailOrder;
            if (!SdkCore.enabled) {
                row.applyAccessibilityLabel(pharmacy);
            }
            rowData.add(row);
        }
    }

    public void removeMatchingPharmacy(org.json.JSONObject selectedData) {
        // rawRows is refreshed from the screen data before the search, but the search runs over
        // the already parsed pharmacies list.
        rawRows = getScreenRows();
        if (selectedData == null) {
            return;
        }
        String erxVendorId = selectedData.optString("erx_vendor_id");
        String pharmacyId = selectedData.optString("pharmacy_id");
        // Removes the first pharmacy matching either id, then rebuilds the rows and reloads.
        java.util.Iterator iter = pharmacies.iterator();
        while (iter.hasNext()) {
            Pharmacy pharmacy = (Pharmacy)iter.next();
            boolean matchesVendorId = !erxVendorId.isEmpty() && pharmacy.erxVendorId.equalsIgnoreCase(erxVendorId);
            boolean matchesPharmacyId = !pharmacyId.isEmpty() && pharmacy.pharmacy_id.equalsIgnoreCase(pharmacyId);
            if (!matchesVendorId && !matchesPharmacyId) {
                continue;
            }
            // The break after this removal is needed because the outer iterator must not advance
            // once the list has changed, or it would throw ConcurrentModificationException.
            pharmacies.remove(pharmacy);
            rowData.clear();
            java.util.Iterator iter2 = pharmacies.iterator();
            while (iter2.hasNext()) {
                Pharmacy p = (Pharmacy)iter2.next();
                rowData.add(new TableRowData(p.storeName, p.addressString, p.rawData, this));
            }
            final PharmacyListScreen arg = this;
            // refreshScreen is handed to refreshThen as a callback instead of being called
            // directly.
            refreshThen(() -> arg.refreshScreen());
            break;
        }
        // Runs whether or not a match was found, so a list that was already empty also gets the
        // empty title.
        if (pharmacies.size() == 0) {
            titleView.setText(getEmptyTitle(true));
        }
    }
}
