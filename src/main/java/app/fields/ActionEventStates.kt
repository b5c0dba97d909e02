/*
 * Parses a field's action event states from its JSON data and caches the list in the field's own
 * data map, so the array is read on first access rather than on every call. Reads go through
 * actionEventStates, while clearActionEventStates and setActionEventStates act on the same cached
 * holder, and hasOnClickEvent builds on the cached list. Tags and existing field states are read
 * straight from the JSON with no caching.
 */
package app.fields

import app.memory.LazyValue
import app.ui.fieldData
import provider.LazyValue as DefaultLazyValue
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.field.FieldActionEvent
import com.gardafen.members.sdk.data.field.FieldActionEventState
import com.gardafen.members.sdk.data.field.FieldState
import org.json.JSONArray
import org.json.JSONObject

/**
 * ActionEventStates: a collection of FieldActionEventState items, parsed from the "actionEventStates"
 * array of the field data. The parsed list is kept in the field's data map and can be reset or replaced.
 */

typealias ActionEventStatesHolder = LazyValue<List<FieldActionEventState>?>

/**
 * The lambda reads fieldData when the holder evaluates it, not when the holder is created.
 */
private fun createActionEventStatesHolder(field: Field): ActionEventStatesHolder =
    DefaultLazyValue {
        parseActionEventStates(field.fieldData?.optJSONArray("actionEventStates"))
    }

val Field.actionEventStates: List<FieldActionEventState>?
    get() = actionEventStatesMemory.getValue()

/**
 * First access creates the holder and stores it under "ActionEventStatesMemory", so every later
 * read on this Field shares one instance.
 */
private val Field.actionEventStatesMemory: ActionEventStatesHolder
    get() = data["ActionEventStatesMemory"] as? ActionEventStatesHolder
        ?: createActionEventStatesHolder(this).also { data["ActionEventStatesMemory"] = it }

/**
 * Returns null when data or the array is missing; entries that aren't objects or fail to parse are
 * dropped, and an empty result stays an empty list.
 */
fun parseExistingFieldsStates(data: JSONObject?): List<FieldState>? {
    val existingFieldsStatesJsonArray = data?.optJSONArray("existingFieldsStates") ?: return null
    return (0 until existingFieldsStatesJsonArray.length()).mapNotNull { index ->
        existingFieldsStatesJsonArray.optJSONObject(index)?.let { json ->
            FieldState.Factory.fromJsonOrNull(json)
        }
    }
}

val Field.hasOnClickEvent: Boolean
    get() = actionEventStates?.any { it.event == FieldActionEvent.ON_CLICK_EVENT } == true

val Field.actionEventStatesTags: List<String>?
    get() = fieldData?.optString("actionEventStatesTags").splitTags()

/**
 * Unlike parseExistingFieldsStates, an empty result becomes null, so callers can't tell a missing
 * array from one with no valid entries.
 */
fun parseActionEventStates(data: JSONArray?): List<FieldActionEventState>? {
    val list = data?.let { array ->
        (0 until array.length()).mapNotNull { index ->
            FieldActionEventState.Factory.fromJsonOrNull(array.optJSONObject(index))
        }
    }?.takeIf { it.isNotEmpty() }
    return list
}

/**
 * Splits on a literal "|", not a regex, so "a|b" gives [a, b].
 */
fun String?.splitTags(): List<String>? = this?.split("|")?.toList()?.takeIf { it.isNotEmpty() }

fun Field.clearActionEventStates() {
    actionEventStatesMemory.reset()
}

/**
 * Stores the parsed list directly, bypassing the lambda that would read fieldData.
 */
fun Field.setActionEventStates(data: JSONArray?) {
    val items = parseActionEventStates(data)
    actionEventStatesMemory.setValue(items)
}
