/*
 * Turns a JSON object into a navigation bar description with an optional title style and optional
 * left and right buttons. fromJson hands the title section to NavigationTextConfig and both button
 * sections to NavigationButtonConfig.
 */
package com.gardafen.members.sdk.data.navigationBar

import app.json.JsonConverter
import org.json.JSONObject

data class NavigationBarConfig(
    val titleConfig: NavigationTextConfig?,
    val leftButtonConfig: NavigationButtonConfig?,
    val rightButtonConfig: NavigationButtonConfig?
) {
    companion object Factory : JsonConverter<NavigationBarConfig> {
        /**
         * Only this key is public; the three section keys below are used solely inside fromJson.
         */
        const val NAVIGATION_BAR_CONFIG_KEY = "navigation_bar_config"
        private const val TITLE_CONFIG_KEY = "title_config"
        private const val LEFT_BUTTON_CONFIG_KEY = "left_button_config"
        private const val RIGHT_BUTTON_CONFIG_KEY = "right_button_config"

        override fun fromJson(rawData: JSONObject): NavigationBarConfig {
            // optJSONObject gives null when the key is missing or holds a non-object, so that
            // section stays null and its converter is never called.
            val titleConfig = rawData.optJSONObject(TITLE_CONFIG_KEY)?.let {
                NavigationTextConfig.fromJsonOrNull(it)
            }
            val leftButtonConfig = rawData.optJSONObject(LEFT_BUTTON_CONFIG_KEY)?.let {
                NavigationButtonConfig.fromJsonOrNull(it)
            }
            val rightButtonConfig = rawData.optJSONObject(RIGHT_BUTTON_CONFIG_KEY)?.let {
                NavigationButtonConfig.fromJsonOrNull(it)
            }

            return NavigationBarConfig(
                titleConfig,
                leftButtonConfig,
                rightButtonConfig
            )
        }
    }
}
