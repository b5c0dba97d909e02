/*
 * Builds a navigation button from JSON: an icon name resolved to a drawable resource id, an
 * optional action parsed by ScreenParser, and an optional accessibility label. Each part falls
 * back to null when absent or unusable.
 */
package com.gardafen.members.sdk.data.navigationBar

import app.json.JsonConverter
import app.ui.ScreenParser
import app.ui.SdkUtils
import app.ui.Logger2
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.data.Action
import org.json.JSONObject

data class NavigationButtonConfig(
    val icon: Int? = null,
    val action: Action? = null,
    val accessibilityLabel: String? = null
) {

    companion object Factory : JsonConverter<NavigationButtonConfig> {
        private const val ICON_KEY = "icon"
        private const val ACTION_KEY = "action"

        override fun fromJson(rawData: JSONObject): NavigationButtonConfig {
            // Get drawable from icon param and make sure it exists, else set to null
            val iconName = rawData.optString(ICON_KEY)
            val drawable = SdkUtils.getDrawableResId(SdkCore.appContext, iconName)
            // A resource id of 0 means no drawable was found, so it is stored as null rather than
            // as an invalid id.
            val icon = if (drawable == 0) null else drawable

            val action = rawData.optJSONObject(ACTION_KEY)?.let {
                ScreenParser.parseAction(it)
            }

            var accessibilityLabel: String? = null
            rawData.optJSONObject("accessibility")?.let { accessibility ->
                if (accessibility.has("label") && !accessibility.isNull("label"))
                    try {
                        accessibilityLabel = accessibility.getString("label")
                    } catch (e: Exception) {
                        Logger2.logError(accessibility, e.message)
                    }
            }

            return NavigationButtonConfig(
                icon,
                action,
                accessibilityLabel
            )
        }
    }
}
