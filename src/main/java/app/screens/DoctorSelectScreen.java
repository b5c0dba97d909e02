/*
 * Lets the user pick a doctor from the doctors list. When a DoctorNew screen is registered, row
 * clicks keep the parent's behaviour; otherwise the chosen row is handed to a delegate that
 * implements DoctorSelectListener, and the screen pops itself. The add action opens DoctorNew
 * modally with this screen's shared state, and outgoing requests carry the last clicked row's raw
 * data.
 */
package app.screens;

import app.ui.JsonConverter;

import app.res.ResourceIds;

import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.api.RequestParams;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.data.rows.TableRowData;
import com.gardafen.members.sdk.views.rows.TableRow;

import java.util.Map;

import app.screens2.BaseScreen;

public final class DoctorSelectScreen extends DoctorsListScreen {

    public interface DoctorSelectListener {
        void onRowSelected(TableRowData row);
    }
	
	@Override
	public void onAddClicked() {
		 final BaseScreen doctorNewScreen = (DelegateSubmitScreen) Screen.loadScreenByName(activity, "DoctorNew");
        if (doctorNewScreen != null) {
            doctorNewScreen.sharedState = sharedState;
            screenStackController.showModalScreen(doctorNewScreen, null);
        }
	}

    @Override
    public void onRowClicked(TableRow row) {
        if (SdkCore.lifecycle.getScreenByName("DoctorNew") != null) {
            super.onRowClicked(row);
        } else {
            // A delegate of any other type, or no delegate, leaves the click unhandled and keeps
            // the screen in place.
            if (screen.delegate != null && screen.delegate instanceof DoctorSelectListener) {
                TableRowData rowData = (TableRowData) row.getTag(ResourceIds.rowDataTag);
                ((DoctorSelectListener) screen.delegate).onRowSelected(rowData);
                activity.rootController.popScreen(true, false, null);
            }
        }
    }

    @Override
    public RequestParams createRequestParams() {
        // Merges the last clicked row's raw JSON fields into the parameters built by the parent;
        // if the lookup or conversion throws, the parent's parameters are returned unchanged.
        RequestParams params = super.createRequestParams();
        if (lastClickedRow != null) {
            try {
                TableRowData data = (TableRowData) lastClickedRow.getTag(ResourceIds.rowDataTag);
                Map rawDataMap = JsonConverter.toMap(data.rawData);
                params.params.putAll(rawDataMap);
            } catch (Exception e) { }
        }
		return params;
    }
}
