/*
 * Shows the care team as a headerless table. It builds rows from the raw JSON and opens the
 * profile detail screen when a row is clicked. It also removes a row on request and then pops this
 * screen by name.
 */
package app.screens

import com.gardafen.members.sdk.data.Action
import com.gardafen.members.sdk.data.rows.ProviderTableRowData
import com.gardafen.members.sdk.views.rows.TableRow
import app.fields.toJSONObjectList

class CareTeamMembersListController : TableScreen() {
    override fun isHeaderEnabled(): Boolean {
        return false
    }

    override fun rebuildRowData() {
        if (rawRows == null) return
        rowData.clear()
        rawRows.toJSONObjectList()
            .forEach {
                // Entries without a "cell_data" object produce no row.
                val cellData = it.optJSONObject("cell_data") ?: return@forEach

                val data = ProviderTableRowData(
                    cellData.optString("title"),
                    cellData.optString("subtitle"),
                    it,
                    this
                )
                // The index is taken from the current size, so skipped entries leave no gaps. For
                // example, with three entries where the second lacks cell_data, the rows get 0 and
                // 1.
                data.rowIndex = rowData.size
                data.graySubtitle = cellData.optString("gray_subtitle")
                data.profileImage = cellData.optString("profile_image")
                rowData.add(data)
            }
    }

    override fun onRowClicked(cell: TableRow?) {
        super.onRowClicked(cell)
        val action: Action = Action()
        action.type = "screen"
        action.value = "CareTeamProfileDetailScreen"
        // The clicked row's raw JSON entry becomes the action's data, or null if there is no row.
        action.data = cell?.rowData?.rawData
        // The pushed screen takes this screen's params, so the row's data goes with them.
        requestParams.addParams(action.data)
        performAction(action, null)
    }

    fun removeRecentAt(index: Int){
        // The pop happens inside the block passed to refreshThen, after the row has already been
        // removed from rowData.
        rowData.removeAt(index)
        refreshThen {
            refreshScreen(this)
        }
    }

    companion object {
        private fun refreshScreen(controller: CareTeamMembersListController) {
            controller.activity.rootController.popScreen(true, false, controller.screen.name)
        }
    }

}
