package app.screens

import app.screens2.BaseScreen
import com.gardafen.members.sdk.data.Screen
import org.json.JSONObject

open class DetailScreen : BaseScreen() {
    class FieldDefaults {
        val valueMap = HashMap<Any?, Any?>()
    }

    val fieldDefaults = FieldDefaults()

    override fun onScreenSet(screen: Screen) {
        val defaults = (screen.data[Screen.SCREEN_DATA_KEY] as? JSONObject)?.optJSONObject("field_defaults")
        fieldDefaults.valueMap.clear()
        defaults?.keys()?.forEach { fieldDefaults.valueMap[it] = defaults.opt(it) }
        super.onScreenSet(screen)
    }
}
