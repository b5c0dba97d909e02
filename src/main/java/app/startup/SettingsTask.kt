/*
 * Fetches remote settings with no parameters and, on a JSON object reply, applies them in order:
 * theme colors into SdkCore, then translations, then the palette. Each step tolerates its section
 * being absent, so a partial settings object still succeeds and is returned as the result data.
 */
package app.startup

import app.ui.ColorUtils2
import app.ui.Translations
import app.ui.Logger2
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.api.ApiClient
import app.palette.PaletteFactory
import operations.OperationStatus
import operations.ResultOperation
import org.json.JSONException
import org.json.JSONObject

class SettingsTask : ResultOperation() {
    private val enabled: Boolean = true

    override fun isCancellable(): Boolean = enabled
    private fun saveSettings(settings: JSONObject) {
        // Palette settings are dropped, not queued, when PaletteFactory has not been initialized
        // yet.
        if (PaletteFactory.isInitialized) {
            PaletteFactory.loadSettings(settings)
        }
    }

    private fun applyTranslations(settings: JSONObject) {
        val translations = settings.optJSONObject("translations") ?: return
        // A parse error is logged and swallowed, so colors already applied stay and the palette
        // step still runs.
        try {
            Translations.applyTranslations(translations)
        } catch (e: JSONException) {
            Logger2.logInfo(this, "error parsing translations: ${e.message}")
        }
    }

    private fun applyColors(settings: JSONObject) {
        val colors = settings.optJSONObject("colors")
        Logger2.logInfo(this, "retrieved settings colors: $colors")
        if (colors == null) {
            return
        }
        // -2 is the fallback handed to the parser; getting it back leaves the current SdkCore
        // color untouched, so only keys that parse overwrite. The same pattern repeats for each of
        // the five colors.
        val parsedErrorTextColor = ColorUtils2.parseColor(colors.optString("error_text_color"), -2)
        if (parsedErrorTextColor != -2) {
            SdkCore.errorTextColor = parsedErrorTextColor
        }
        val parsedErrorColor = ColorUtils2.parseColor(colors.optString("error_color"), -2)
        if (parsedErrorColor != -2) {
            SdkCore.errorColor = parsedErrorColor
        }
        val parsedSecondaryColor = ColorUtils2.parseColor(colors.optString("secondary_color"), -2)
        if (parsedSecondaryColor != -2) {
            SdkCore.secondaryColor = parsedSecondaryColor
        }
        val parsedTertiaryColor = ColorUtils2.parseColor(colors.optString("tertiary_color"), -2)
        if (parsedTertiaryColor != -2) {
            SdkCore.tertiaryColor = parsedTertiaryColor
        }
        val parsedPrimaryColor = ColorUtils2.parseColor(colors.optString("primary_color"), -2)
        if (parsedPrimaryColor != -2) {
            SdkCore.primaryColor = parsedPrimaryColor
        }
    }

    override suspend fun computeResult(): OperationResult {
        val resultPair =
            SdkCore.apiConfig.makeApiCall(ApiClient.HttpMethod.POST, "settings", null, false)

        // A successful call whose body is not a JSON object is handled the same way as a failed
        // call.
        if (resultPair.first && resultPair.second is JSONObject) {
            Logger2.logInfo(this, "successfully retrieved settings")
            val settings = resultPair.second as JSONObject
            applyColors(settings)
            applyTranslations(settings)
            saveSettings(settings)
            return OperationResult(OperationStatus.SUCCESS, settings)
        } else {
            Logger2.logError(this, "error retrieving settings")
            return OperationResult(OperationStatus.FAILED, null)
        }
    }
}
