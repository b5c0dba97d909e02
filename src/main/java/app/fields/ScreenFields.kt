/*
 * Screen extension helpers that find fields by name, gather body and footer fields, read
 * screen_data, and drop the views of fields flagged TDFieldOptionDeleteOnBackPressed.
 */
@file:JvmName("ScreenFields")

package app.fields

import android.view.ViewGroup
import app.ui.findFieldWhere
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.Screen
import org.json.JSONObject

fun Screen.hasBackPressDeleteField(): Boolean {
    return fields.filter { it.params.contains("TDFieldOptionDeleteOnBackPressed") }
        .any { field -> field.view != null }
}

/**
 * Detaches each flagged view from its parent before nulling it, so hasBackPressDeleteField returns
 * false afterwards.
 */
fun Screen.clearBackPressDeleteViews() {
    fields.filter { it.params.contains("TDFieldOptionDeleteOnBackPressed") }
        .forEach { field ->
            (field.view?.parent as? ViewGroup)?.removeView(field.view)
            field.view = null
        }
}

/**
 * Searches body fields, then footer fields, by name; exactMatch is passed on to findFieldWhere.
 */
fun Screen.findField(name: String, exactMatch: Boolean): Field? =
    (fields + footerFields).findFieldWhere(exactMatch) { it.name == name }

fun Screen.allFields(): List<Field> =
    ArrayList<Field>().apply {
        addAll(fields)
        addAll(footerFields)
    }

/**
 * Returns null when screen_data is absent or is not a JSONObject.
 */
fun Screen.getScreenData(): JSONObject? {
    return when (val screenData = data?.get("screen_data")) {
        is JSONObject -> screenData
        else          -> null
    }
}

/**
 * Only body fields are checked; rules on footer fields are ignored.
 */
fun Screen.hasFieldRules(): Boolean {
    for (field in fields) {
        if (field.rules.isNotEmpty()) {
            return true
        }
    }
    return false
}
