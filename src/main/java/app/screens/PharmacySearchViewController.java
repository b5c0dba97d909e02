/*
 * Table screen that lists pharmacies. displayedItems holds Pharmacy objects, and rebuildRowData
 * turns each one into a table row with its name, address, raw data and its 24-hour and mail-order
 * flags. populateRows only rebuilds that row data, while refreshRows hands off to refresh. The
 * lifecycle overrides run the inherited handling and then call matching hooks (onShown, onClosed,
 * onDestroyed, onPaused, onResumed), which are empty here for subclasses to fill. submitSelection
 * passes selectedRow to onRowClicked, and formatDistance turns a numeric distance string into
 * miles text.
 */
package app.screens;

import app.navigation.ScreenArgs;
import com.gardafen.members.sdk.data.Pharmacy;
import com.gardafen.members.sdk.data.rows.TableRowData;
import com.gardafen.members.sdk.views.rows.TableRow;

import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.api.ApiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PharmacySearchViewController extends TableScreen {
    public int visibleItemLimit = 10;
    public TableRow selectedRow;
    public HashMap selectedValues = new HashMap();
    public List displayedItems = new ArrayList();

    /** The rows show the displayed pharmacies (name, address, 24-hour and mail-order tags). */
    @Override
    public void rebuildRowData() {
        // Cleared first so that a second rebuild does not add the same pharmacies again.
        rowData.clear();
        for (Object item : displayedItems) {
            // Every item must be a Pharmacy, or the cast throws ClassCastException.
            Pharmacy pharmacy = (Pharmacy) item;
            TableRowData row = new TableRowData(pharmacy.storeName, pharmacy.addressString, pharmacy.rawData, this);
            row.is24hr = pharmacy.is24hr;
            row.isMailOrder = pharmacy.isMailOrder;
            rowData.add(row);
        }
    }

    public void populateRows() {
        // Only the row data is rebuilt here; nothing in this method redraws the rows.
        rebuildRowData();
    }

    public void refreshRows() {
        refresh();
    }

    /** The chosen pharmacy (on the map or in the list) goes out as a clicked row does. */
    public void submitSelection() {
        onRowClicked(selectedRow);
    }

    public void updateFooterVisibility() { }

    public static String formatDistance(String distance) {
        try {
            // For example, "3.456" gives "3.5 mi". Locale.US keeps the decimal mark a dot on any
            // device.
            return String.format(Locale.US, "%.1f mi", Double.parseDouble(distance));
        } catch (NumberFormatException e) {
            // Text that is not a number, such as "N/A", comes back unchanged. A null distance
            // makes parseDouble throw NullPointerException, which this catch does not cover.
            return distance;
        }
    }

    public String getManualEntryButtonText() { return SdkCore.config.localize("Add manually"); }
    public String getManualEntryPromptText() { return ""; }
    public boolean hasMoreItems() { return false; }
    public boolean handleBack() { return false; }
    public void applyFonts() { }
    public void onShown(ScreenArgs args, HashMap values) { }
    public void onClosed() { }
    public void onDestroyed() { }
    public void onLowMemory() { }
    public void onPaused() { }
    public void onResumed() { }
    public void onRestored() { }

    public void onApiError(ApiError error) {
        // Nothing is shown when the error or its message is null.
        if (error != null && error.message != null) activity.showError(error.message);
    }

    @Override
    public void onScreenShown(ScreenArgs args, HashMap state) {
        // The inherited handling runs first and the subclass hook second, with the same arguments;
        // the overrides below keep that order.
        super.onScreenShown(args, state);
        onShown(args, state);
    }

    @Override
    public void onScreenHidden() { super.onScreenHidden(); onClosed(); }

    @Override
    public void onScreenDestroyed() { super.onScreenDestroyed(); onDestroyed(); }

    @Override
    public void onPause() { super.onPause(); onPaused(); }

    @Override
    public void onResume() { super.onResume(); onResumed(); }
}
