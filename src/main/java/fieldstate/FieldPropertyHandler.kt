/*
 * Applies a value of one property type to a view, with optional JSON.
 */
package fieldstate

import com.gardafen.members.sdk.data.field.FieldProperty
import org.json.JSONObject

interface FieldPropertyHandler<V, T> {
    val type: FieldProperty.Type
    fun apply(view: V, value: T, json: JSONObject?)
}
