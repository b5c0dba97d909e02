/*
 * Holds the title font parsed from JSON; the whole object goes to TextTypography.parse, and its
 * result, if any, is converted to a TDFont.
 */
package com.gardafen.members.sdk.data.navigationBar

import app.form2.TextTypography
import app.form2.toTdFont
import app.json.JsonConverter
import com.gardafen.members.sdk.data.TDFont
import org.json.JSONObject

data class NavigationTextConfig(
    val font: TDFont?
) {
    companion object Factory : JsonConverter<NavigationTextConfig> {
        override fun fromJson(rawData: JSONObject): NavigationTextConfig {
            val font: TDFont? = TextTypography.parse(rawData)?.toTdFont()

            return NavigationTextConfig(
                font
            )
        }
    }
}
