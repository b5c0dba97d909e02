package app.util

import app.ui.getFieldData
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.views.Padding
import org.json.JSONObject

object FieldUtils {
    /** A copy of the field with its own padding and no view yet, so it can be laid out apart from the original. */
    @JvmStatic
    fun copyField(field: Field): Field = field.deepCopy(field.fields, field.screen, field.screenFooter, field.screenHiddenFields, field.conditional).apply {
        padding = Padding().also { it.left = field.padding.left; it.top = field.padding.top; it.right = field.padding.right; it.bottom = field.padding.bottom }
        view = null
    }

    @JvmStatic
    fun getFieldData(field: Field): JSONObject? = field.getFieldData()
}
