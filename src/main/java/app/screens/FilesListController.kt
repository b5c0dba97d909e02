/*
 * Table screen that lists Base64-encoded files taken from the screen data and opens the tapped
 * file. The raw "files" array from getScreenRows is turned into FileTableRowData entries by
 * rebuildRowData, and a row click writes that file's content to disk before it is opened.
 */
package app.screens

import com.gardafen.members.sdk.data.Base64File
import com.gardafen.members.sdk.data.rows.FileTableRowData
import org.json.JSONArray
import org.json.JSONObject

class FilesListController : TableScreen() {
    companion object {
    }
    /**
     * Returns null unless "screen_data" is a JSONObject, and also when that object has no "files"
     * array.
     */
    override fun getScreenRows(): JSONArray? {
        val data = screen.data["screen_data"]
        if (data is JSONObject) {
            return data.optJSONArray("files")
        }
        return null
    }

    override fun getEmptyTitle(hasScreenFields: Boolean): String {
        // Only a screen named "FilesList" uses its own title for the empty state.
        if (screen.name == "FilesList") {
            return screen.title
        }
        return super.getEmptyTitle(hasScreenFields)
    }

    /** A file's row writes the file out to the shared folder and opens it in a viewer. */
    override fun onRowClicked(row: com.gardafen.members.sdk.views.rows.TableRow) {
        // Rows without a FileTableRowData tag fall back to the base click handling.
        val file = (row.getTag(app.res.ResourceIds.rowDataTag) as? FileTableRowData)?.file ?: return super.onRowClicked(row)
        val out = app.ui.Base64FileWriter.getFile(activity, file.filename)
        app.ui.Base64FileWriter.writeBase64(file.base64Content, out)
        app.ui.SdkUtils.openFile(activity, out, android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension) ?: "*/*", null)
    }

    /**
     * Clears the old rows first, so a rebuild never keeps stale entries. Items that are not JSON
     * objects, or that do not deserialize into a Base64File, are skipped silently.
     */
    override fun rebuildRowData() {
        rowData.clear()
        val array = rawRows

        if (array != null) {
            for (i in 0 until array.length()) {
                val obj = array.optJSONObject(i) ?: continue
                val file: Base64File? = Base64File.JsonDeserializer.fromJson(obj)
                if (file != null) {
                    val fileRowData = FileTableRowData(file, this)
                    this.rowData.add(fileRowData)
                }
            }
        }
    }


}
