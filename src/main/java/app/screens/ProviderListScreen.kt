/*
 * Table screen listing providers. rebuildRowData turns the raw JSON rows into
 * ProviderTableRowData, and a data change opens the provider profile as a modal screen. When the
 * stack is refreshed, the screen's "filter_data" JSON is merged into the shared FilterState.values
 * map.
 */
package app.screens

import app.navigation.ScreenArgs
import app.json.FactoryRegistry
import app.json.JsonConverter
import app.ui.SdkUtils
import app.ui.Logger2
import com.gardafen.members.sdk.data.Action
import com.gardafen.members.sdk.data.rows.ProviderTableRowData
import org.json.JSONObject
import java.util.HashMap

/** Provider list table screen with filtering support. */
open class ProviderListScreen : TableScreen() {

  private fun loadFilterData() {
    val filterValue = SdkUtils.getScreenDataValue(screen, "filter_data")

    // A converter registered for JSONObject in FactoryRegistry may replace the value. If none is
    // registered, the thrown error is caught by runCatching and logged, and the raw JSONObject is
    // used; the raw object is also used when conversion yields null.
    val filterJson: JSONObject? = if (filterValue is JSONObject) {
      val registry = FactoryRegistry
      runCatching {
        registry.factories[JSONObject::class] as JsonConverter<*>?
          ?: throw IllegalStateException(
            "No [" + JsonConverter::class.simpleName + "] found for class " + JSONObject::class +
              ". It should be added manually to " + FactoryRegistry::class.qualifiedName +
              ".jsonDeserializableMap"
          )
      }
        .onFailure { Logger2.logError(registry, it.message) }
        .getOrNull()?.fromJsonOrNull(filterValue) as JSONObject? ?: filterValue
    } else {
      // A missing or non-object "filter_data" leaves the filters unchanged.
      null
    }

    if (filterJson == null) {
      return
    }

    val keys = filterJson.keys()
    val filterMap = FilterState.values

    while (keys.hasNext()) {
      val key = keys.next()
      val fieldValue = filterJson.optString(key)
      // isNull is checked first so a JSON null removes the key instead of being stored. For
      // example, {"gender":"F","lang":""} sets gender to "F" and removes lang, while keys absent
      // from the JSON keep their values.
      if (!filterJson.isNull(key) && fieldValue.isNotEmpty()) {
        if (filterMap[key] != fieldValue) {
          filterMap[key] = fieldValue
        }
      } else {
        filterMap.remove(key)
      }
    }
  }

  override fun onScreenShown(activityType: ScreenArgs, map: HashMap<String, Any?>?) {
    super.onScreenShown(activityType, map)
    // Filters are reloaded only on a stack refresh.
    if (activityType == ScreenArgs.REFRESH_STACK) {
      loadFilterData()
    }
  }

  override fun isHeaderEnabled(): Boolean = false

  override fun onDataChanged(data: JSONObject?) {
    val action = Action()
    action.type = "modal_screen"
    // Any changed row data opens the provider profile screen modally, carrying that data.
    action.value = "ConsultationBhProviderProfile"
    action.data = data
    performAction(action, null)
  }

  override fun rebuildRowData() {
    val array = rawRows ?: return
    // rowData is cleared first so a rebuild replaces rows instead of appending them; with rawRows
    // null the existing rows stay.
    rowData.clear()
    for (i in 0 until array.length()) {
      // Entries that are not objects or lack "cell_data" are skipped; missing strings become empty
      // and missing flags false.
      val row = array.optJSONObject(i) ?: continue
      val cellData = row.optJSONObject("cell_data") ?: continue

      val data = ProviderTableRowData(
        cellData.optString("title"),
        cellData.optString("subtitle"),
        row,
        this
      )

      data.locationSubtitle = cellData.optString("location_subtitle")
      data.availableNow = cellData.optString("available_now")
      data.bhAcceptsVideo = cellData.optBoolean("accepts_video")
      data.bhCanPrescribe = cellData.optBoolean("can_prescribe")
      data.bhIsPsychiatrist = cellData.optBoolean("is_psychiatrist")
      data.bhNotAcceptingNewPatients = cellData.optBoolean("not_accepting_new_patients", false)

      data.profileImage = cellData.optString("profile_image")
      data.graySubtitle = cellData.optString("gray_subtitle")

      data.vpcpLabel = cellData.optString("vpcp_label")
      data.vpcpTooltip = cellData.optString("vpcp_tooltip")

      rowData.add(data)
    }
  }

  companion object {
  }
}
