/*
 * Extension helpers over org.json: list and map conversion, deep copy by serialising, recursive
 * merge, key filtering and guarded puts, plus thin wrappers that hand field parsing to
 * ScreenParser. merge, putAllIfNotNull, addAllJsonObjects and putIfAbsent change the receiver in
 * place, while copy and filter build new objects.
 */
package app.fields

import com.gardafen.members.sdk.data.Conditional
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.Screen
import app.ui.ScreenParser
import org.json.JSONArray
import org.json.JSONObject

fun JSONArray.toJSONObjectList(): List<JSONObject> {
    return this.let { jsonArray ->
        (0 until jsonArray.length()).mapNotNull { jsonArray.optJSONObject(it) }
    }
}

fun JSONObject.toMap(): Map<String, String> =
    keys().asSequence().associateWith { getString(it) }

/**
 * Round trip through a string, so nested objects and arrays become new instances.
 */
fun JSONObject.copy(): JSONObject = JSONObject(this.toString())

/**
 * Missing keys are added, nested objects are merged recursively, arrays get the source elements
 * appended, and anything else is overwritten; {"a":[1]} merged with {"a":[2],"b":3} becomes
 * {"a":[1,2],"b":3}.
 */
fun JSONObject.merge(source: JSONObject): JSONObject {
    source.keys().asSequence().forEach { key ->
        val value = source[key]
        if (!has(key)) put(key, value)
        else if (value is JSONObject) optJSONObject(key)?.merge(value) ?: put(key, value)
        else if (value is JSONArray) optJSONArray(key)?.let { array ->
            for (i in 0 until value.length()) {
                array.put(value[i])
            }
        } ?: put(key, value)
        else put(key, value)
    }
    return this
}

fun JSONObject.filter(predicate: JSONObject.(String) -> Boolean): JSONObject =
    JSONObject().apply { this@filter.keys().forEach { if (this@filter.predicate(it)) put(it, this@filter[it]) } }

val JSONObject.isNotEmpty: Boolean get() = length() > 0

fun JSONObject.parseField2(
    fieldsMap: MutableList<Field>? = null,
    addToFormTree: Boolean = false,
    parentScreen: Screen? = null,
    parentCondition: Conditional? = null
): Field = ScreenParser.parseField(this, fieldsMap, addToFormTree, parentScreen, parentCondition)

fun JSONArray.parseFields(
    addToFormTree: Boolean,
    screen: Screen,
    parentCondition: Conditional? = null
): MutableList<Field> =
    mutableListOf<Field>().also {
        ScreenParser.parseFields(it, this, addToFormTree, screen, parentCondition)
    }

/**
 * getJSONObject throws if any element of array isn't an object.
 */
inline fun JSONArray.addAllJsonObjects(array: JSONArray) =
    (0 until array.length()).forEach { this.put(array.getJSONObject(it)) }

inline fun JSONObject.putAllIfNotNull(source: JSONObject?) {
    source?.keys()?.asSequence()?.forEach {
        // Skips keys holding JSONObject.NULL; other values overwrite existing keys.
        if (!source.isNull(it)) {
            this.put(it, source.get(it))
        }
    }
}

fun JSONObject.putIfAbsent(key: String, value: JSONObject) = also { if (!this.has(key)) it.put(key, value) }
