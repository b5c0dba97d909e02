/*
 * Names the Effra font variants by their string keys, finds a variant from its key, and resolves
 * each variant to a Typeface held by SdkCore.
 */
package app.form2

import android.graphics.Typeface
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.data.Field

enum class EffraFont(val value: String) {
    EFFRA_LIGHT("effra-light"),
    EFFRA_LIGHT_ITALIC("effra-light-italic"),
    EFFRA_REGULAR("effra-regular"),
    EFFRA_REGULAR_ITALIC("effra-regular-italic"),
    EFFRA_MEDIUM("effra-medium"),
    EFFRA_MEDIUM_ITALIC("effra-medium-italic"),
    EFFRA_BOLD("effra-bold"),
    EFFRA_BOLD_ITALIC("effra-bold-italic");

    companion object {
        @JvmStatic
        fun fromValue(value: String): EffraFont? {
            // Matching is exact and case-sensitive, and an unknown key returns null.
            return EffraFont.entries.find { it.value == value }
        }

        fun hasFontLayout(field: Field?): Boolean {
            // Returns true only when the field's layout has both a font size and a font. A null
            // field or layout gives false.
            return field?.layout?.fontSize != null && field?.layout?.font != null
        }
    }

    /**
     * The when is exhaustive, so any new constant must be given a typeface here before this
     * compiles.
     */
    fun getTypeface(): Typeface {
        return when (this) {
            EFFRA_LIGHT -> SdkCore.lightFont
            EFFRA_LIGHT_ITALIC -> SdkCore.lightItalicFont
            EFFRA_REGULAR -> SdkCore.regularFont
            EFFRA_REGULAR_ITALIC -> SdkCore.italicFont
            EFFRA_MEDIUM -> SdkCore.mediumFont
            EFFRA_MEDIUM_ITALIC -> SdkCore.mediumItalicFont
            EFFRA_BOLD -> SdkCore.boldFont
            EFFRA_BOLD_ITALIC -> SdkCore.boldItalicFont
        }
    }
}
