/*
 * Turns a panel's "field_data" JSON into BorderedPanelData: first the panel-level border, radius
 * and color, then each "items" entry through parseItem. A property is assigned only when its key
 * is present, so absent keys leave the data objects' constructed defaults.
 */
package app.ui

import app.fields.toJSONObjectList
import com.gardafen.members.sdk.data.BorderedPanelData
import com.gardafen.members.sdk.data.BorderedPanelData.BorderedPanelItemData
import com.gardafen.members.sdk.data.BorderedPanelData.BorderedPanelItemType
import org.json.JSONObject

internal object BorderedPanelParser {
    fun parse(data: HashMap<String, Any>) = BorderedPanelData().apply {
        // If "field_data" is missing or is not a JSONObject, the data is returned exactly as
        // constructed.
        val field = data["field_data"]
        if (field is JSONObject) {
            if (field.has("borderWidth")) borderWidth = field.optInt("borderWidth")
            if (field.has("borderColor")) borderColor = field.optString("borderColor")
            if (field.has("cornerRadius")) cornerRadius = field.optInt("cornerRadius")
            if (field.has("color")) color = field.optString("color")
            if (field.has("items")) {
                // An "items" value that is not an array sets items to null rather than an empty
                // list.
                items = field.optJSONArray("items")?.toJSONObjectList()?.map { parseItem(it) }
            }
        }
    }

    private fun parseItem(data: JSONObject) = BorderedPanelItemData().apply {
        if (data.has("type")) type = data.optString("type")
        if (data.has("height")) height = data.optInt("height")
        if (data.has("padding")) padding = data.optString("padding")

        // Icon, title, subtitle and details are read only for items whose type matches ITEM's
        // value. Other types keep only type, height and padding.
        if (type == BorderedPanelItemType.ITEM.value) {
            if (data.has("isHeader")) isHeader = data.optBoolean("isHeader")
            if (data.has("width")) width = data.optInt("width")

            val iconData = data.optJSONObject("icon")
            if (iconData != null) {
                // optString returns an empty string for missing keys, so a partial icon object
                // still yields an Icon with empty parts.
                icon = BorderedPanelItemData.Icon(iconData.optString("iconName"), iconData.optString("color"), iconData.optString("width"))
            }

            val titleData = data.optJSONObject("title")
            // JSONObject.isNull is true both for a JSON null and for a missing "text" key, so
            // either case leaves title unset.
            if (titleData != null && !titleData.isNull("text")) {
                title = BorderedPanelItemData.Title(titleData.optString("text"), titleData.optString("params"))
            }

            val subtitleData = data.optJSONObject("subtitle")
            if (subtitleData != null && !subtitleData.isNull("text")) {
                // optDouble gives NaN when "widthRelativeToScreen" is absent.
                subtitle = BorderedPanelItemData.Subtitle(subtitleData.optString("text"), subtitleData.optString("params"), subtitleData.optString("textAlignemnt"), subtitleData.optString("textColor"), subtitleData.optDouble("widthRelativeToScreen"))
            }

            val detailsData = data.optJSONObject("details")
            if (detailsData != null && !detailsData.isNull("text")) {
                // A missing "links" array leaves links null; otherwise each entry goes through
                // ScreenParser.parseLinks with both extra arguments null.
                details = BorderedPanelItemData.Details(detailsData.optString("text"), detailsData.optString("params"), detailsData.optString("textAlignemnt"), detailsData.optString("textColor"), detailsData.optJSONArray("links")?.let { ScreenParser.parseLinks(it.toJSONObjectList(), null, null) })
            }
        }
    }
}
