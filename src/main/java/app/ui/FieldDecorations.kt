package app.ui

import com.gardafen.members.sdk.data.Field

/** Per-field decoration metadata lookups. */
object FieldDecorations {

    /**
     * The field's decoration type (from the field's data JSON), or null when there is no such JSON.
     */
    @JvmStatic
    fun getDecorationType(field: Field): String? =
        field.getFieldData()?.optString("decorationType")
}
