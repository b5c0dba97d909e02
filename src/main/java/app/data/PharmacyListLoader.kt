package app.data

import app.ui.SdkUtils
import com.gardafen.members.sdk.data.Screen
import org.json.JSONArray
import org.json.JSONObject

/** Puts a screen's pharmacy list into its templated list's data, under the list's type. */
object PharmacyListLoader {
    fun load(screen: Screen, pharmacies: JSONArray, type: String?) {
        val list = SdkUtils.getScreenDataValue(screen, "templated_list") as? JSONObject ?: return
        val data = list.optJSONObject("data") ?: JSONObject().also { list.put("data", it) }
        data.put(type ?: "default", pharmacies)
    }
}
