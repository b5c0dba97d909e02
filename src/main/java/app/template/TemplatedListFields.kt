package app.template

import app.fields.contains
import app.fields.copy
import app.fields.parseField2
import app.fields.putIfAbsent
import app.fields.splitTags
import app.ui.logError
import app.ui.logWarning
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.field.FieldProperty
import com.gardafen.members.sdk.data.field.template.AesTagBuildingRule
import com.gardafen.members.sdk.data.field.template.TemplatedList
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds one field from a copy of the template [field]: suffixes its name with [index],
 * applies the mapping rules, expands its tags and stores the template metadata.
 */
private fun buildField(
    index: Int,
    totalFields: Int,
    item: JSONObject,
    field: JSONObject,
    fieldKey: String,
    mappingRules: List<TemplatedList.Mapping.Rule>,
    onFieldCreated: ((JSONObject, JSONObject, Int, Int) -> Unit)?
): Field? {
    // Works on a copy so the shared template stays unchanged for the next row.
    val fieldJSON = field.copy()
    // Mapping rules run before the data is updated. A rule may write into a "data" property, and
    // that value then has its tags expanded with the rest.
    fieldJSON.applyMappingRules(item, mappingRules)
    // The row suffix keeps sibling field names unique, for example "name" becomes "name_2" for row
    // 2.
    fieldJSON.put("name", "${fieldJSON.optString("name")}_$index")
    fieldJSON.updateFieldData(index, totalFields)
    // Runs last because it may create "data" if it is absent, and it stores the whole data item
    // inside the field data.
    fieldJSON.setTemplateMetadata(fieldKey, item)

    // The callback sees the finished JSON just before parsing, so any change it makes is carried
    // into the parsed field.
    onFieldCreated?.invoke(item, fieldJSON, index, totalFields)
    return fieldJSON.parseField2()
}

/**
 * Create a single FRED [Field] using the FRED field JSON from [fields] (identified by [fieldKey])
 * and the row at [index] in the data array identified by [dataKey].
 *
 * Each parent span tag referenced by the field JSON configuration is expanded to its corresponding child span tag
 * i.e. $ALL_TAGS:foo is expanded to foo_0, foo_1, etc...
 */
fun TemplatedList.createField(
    index: Int,
    fieldKey: String = "default",
    dataKey: String = "default",
    onFieldCreated: ((JSONObject, JSONObject, Int, Int) -> Unit)? = null
): Field? {
    val fieldJSONTemplate = fields[fieldKey] ?: return null
    val data = this.data[dataKey] ?: return null
    val mappingRules = mappings.rules(dataKey, fieldKey)
    // A row outside the data array gives null rather than an exception.
    val item = data.getOrNull(index) ?: return null

    return buildField(index, data.size, item, fieldJSONTemplate, fieldKey, mappingRules, onFieldCreated)
}

/**
 * Create a List of FRED [Field] using the FRED field JSON configuration [fields] identified by [fieldKey]
 * and the items in the data array identified by [dataKey].
 *
 * Each parent span tag referenced by the field JSON configurationis expanded to its corresponding child span tag
 * i.e. $ALL_TAGS:foo is expanded to foo_0, foo_1, etc...
 *
 * @param dataKey The key identifying which field data to use for creating fields.
 * @param fieldKey The key identifying which FRED field JSON configuration to use to create fields
 * @param range The range of data entries to use.
 * Use this to create a sublist of fields within the data array identified by [dataKey]
 * i.e. rows 10 to 12 for a 12 row data set )
 * @param onFieldCreated A callback to be invoked with the current data item,
 * fieldJSON, row (index in the data array), and the total number of rows in the data array.
 * @return A List of [Field] objects.
 */
fun TemplatedList.createFields(
    dataKey: String,
    fieldKey: String,
    range: IntRange?,
    onFieldCreated: ((JSONObject, JSONObject, Int, Int) -> Unit)?
): List<Field?> {
    val dataIn = data[dataKey] ?: return listOf()
    val fieldJSONTemplate = fields[fieldKey] ?: return listOf()
    val mappingRules = mappings.rules(dataKey, fieldKey)
    val items = dataIn.limitToRange(range)
    // Without a range the rows start at 0, so each field keeps its absolute row index even when
    // only a slice is built. For range 10..12 the first item becomes row 10, not 0.
    val startIndex = if (range != null && dataIn.indices.contains(range)) range.first else 0

    return items.mapIndexed { index, item ->
        buildField(
            index + startIndex,
            dataIn.size,
            item,
            fieldJSONTemplate,
            fieldKey,
            mappingRules,
            onFieldCreated
        )
    }
}

fun expandTag(tag: String, row: Int, totalRows: Int): List<String> {
    // Only "$RULE:name" tags are expanded. With totalRows = 3 and row = 1, "$ALL_TAGS:foo" gives
    // foo_0, foo_1, foo_2, "$OTHER_TAGS:foo" gives foo_0, foo_2, "$CURRENT_TAG:foo" gives foo_1,
    // and a plain tag comes back unchanged.
    if (tag.startsWith('$') && tag.contains(':')) {
        val segments = tag.removePrefix("$").split(':')
        // A "$name:" tag gives an empty base name, producing names such as "_0".
        val baseName = segments[1]
        // An unknown rule name drops the tag entirely instead of keeping it as written.
        val rule = AesTagBuildingRule.fromStringOrNull(segments[0])
            ?: return listOf()
        val out = mutableListOf<String>()
        when (rule) {
            AesTagBuildingRule.ALL_TAGS -> {
                for (i in 0 until totalRows) {
                    out.add("${baseName}_$i")
                }
            }
            AesTagBuildingRule.OTHER_TAGS -> {
                for (i in 0 until totalRows) {
                    if (i != row) out.add("${baseName}_$i")
                }
            }
            AesTagBuildingRule.CURRENT_TAG -> {
                out.add("${baseName}_$row")
            }
            else -> { /* do nothing */ }
        }
        return out
    }
    return listOf(tag)
}

private fun JSONObject.findField(name: String): JSONObject? {
    // An empty name never matches, so a rule without a template field name is skipped.
    if (name.isEmpty()) return null
    if (name == optString("name")) return this
    // Only containers are searched further; the field itself was already checked above.
    if (optString("type") != "container") return null

    val rows = optJSONArray("fieldLayouts")
    if (rows != null) {
        for (rowIndex in 0 until rows.length()) {
            val row = rows.getJSONObject(rowIndex)
            val columns = row?.optJSONArray("containerFields")
            if (columns != null) {
                for (columnIndex in 0 until columns.length()) {
                    val column = columns.getJSONObject(columnIndex)
                    val field = column?.findField(name)
                    if (field != null) return field
                }
            }
        }
    }
    return null
}

private fun List<TemplatedList.Mapping>.rules(dataKey: String, fieldKey: String):
        List<TemplatedList.Mapping.Rule> {
    // Every mapping that matches both keys contributes rules, in list order. A later rule for the
    // same field and property overwrites an earlier one.
    val selection = filter { it.dataKey == dataKey && it.fieldKey == fieldKey }
    val out = arrayListOf<TemplatedList.Mapping.Rule>()
    for (mapping in selection) {
        out.addAll(mapping.rules)
    }
    return out
}

private fun List<JSONObject>.limitToRange(range: IntRange?): List<JSONObject> {
    // A range that does not lie within the data indices is ignored and every row is used, instead
    // of failing or being clipped.
    return if (range == null || !indices.contains(range)) {
        this
    } else {
        slice(range)
    }
}

/**
 * Copies the values of [dataModel] into the template fields named by [mappingRules].
 */
fun JSONObject.applyMappingRules(
    dataModel: JSONObject,
    mappingRules: List<TemplatedList.Mapping.Rule>
) {
    for (mapping in mappingRules) {
        val field = findField(mapping.templateFieldName)
        val value = dataModel.opt(mapping.dataItemKey)
        // A missing key is only logged. putOpt with a null value then leaves the property as it
        // was, and a rule whose field is not found is skipped.
        if (value == null) {
            logWarning("Data model does not contain the [${mapping.dataItemKey}] key. Available keys = [${dataModel.keys()}]")
        }
        field?.putOpt(mapping.fieldPropertyKey, value)
    }
}

/**
 * Expands the tags of every action event state for the given row,
 * descending into nested update-action-event-states properties.
 */
fun JSONObject.updateActionEventStates(
    row: Int,
    totalRows: Int
) {
    val actionEventStates: JSONArray? =
        if (has("actionEventStates") && !isNull("actionEventStates")) {
            // A value that is present but not an array is logged and treated as absent, so one bad
            // entry does not stop the field from being built.
            try {
                getJSONArray("actionEventStates")
            } catch (e: Exception) {
                logError(e.message)
                null
            }
        } else {
            null
        }
    if (actionEventStates != null) {
        for (x in 0 until actionEventStates.length()) {
            val actionEventState = actionEventStates.getJSONObject(x)
            val states =
                if (actionEventState != null && actionEventState.has("states") && !actionEventState.isNull("states")) {
                    try {
                        actionEventState.getJSONArray("states")
                    } catch (e: Exception) {
                        actionEventState.logError(e.message)
                        null
                    }
                } else {
                    null
                }
            if (states != null) {
                for (i in 0 until states.length()) {
                    val state = states.getJSONObject(i)
                    // An absent "tags" key reads as an empty string here. Whatever the split
                    // returns for it, "tags" is always written back, as an empty string if nothing
                    // remains.
                    state?.expandTags("tags", row, totalRows)

                    val properties =
                        if (state != null && state.has("properties") && !state.isNull("properties")) {
                            try {
                                state.getJSONArray("properties")
                            } catch (e: Exception) {
                                state.logError(e.message)
                                null
                            }
                        } else {
                            null
                        }
                    if (properties != null) {
                        for (j in 0 until properties.length()) {
                            val prop = properties.getJSONObject(j)
                            val type =
                                if (prop != null && prop.has("type") && !prop.isNull("type")) {
                                    try { prop.getString("type") }
                                    catch (e: Exception) {
                                        prop.logError(e.message)
                                        null
                                    }
                                } else {
                                    null
                                }
                            if (prop != null &&
                                type == FieldProperty.Type.UPDATE_ACTION_EVENT_STATES.string
                            ) {
                                val data =
                                    if (prop.has("data") && !prop.isNull("data")) {
                                        try { prop.getJSONObject("data") }
                                        catch (e: Exception) {
                                            prop.logError(e.message)
                                            null
                                        }
                                    } else {
                                        null
                                    }
                                data?.updateActionEventStates(row, totalRows)
                            }
                        }
                    }
                }
            }
        }
    }
}

private fun JSONObject.updateActionEventStatesTags(row: Int, totalRows: Int) {
    expandTags("actionEventStatesTags", row, totalRows)
}

/**
 * Replaces the "|"-separated tags stored under [tagsKey] with their expanded form.
 */
fun JSONObject.expandTags(tagsKey: String, row: Int, totalRows: Int) {
    // When splitTags returns null the key is set to an empty string, so the key always exists
    // afterwards.
    val inTags = optString(tagsKey).splitTags()
    val tags = inTags
        ?.flatMap { expandTag(it, row, totalRows) }
        ?.joinToString("|")
    put(tagsKey, tags ?: "")
}

private fun JSONObject.updateFieldData(row: Int, totalRows: Int) {
    val data =
        if (has("data") && !isNull("data")) {
            try {
                getJSONObject("data")
            } catch (e: Exception) {
                logError(e.message)
                null
            }
        } else {
            null
        }
    data?.updateActionEventStates(row, totalRows)
    // Both the per-state "tags" and the field-level "actionEventStatesTags" are expanded
    // inside the field data.
    data?.updateActionEventStatesTags(row, totalRows)

    // if the JSON object is a container get the children and recursively update their data.
    if (optString("type") == "container") {
        val rows = optJSONArray("fieldLayouts")
        if (rows != null) {
            for (rowIndex in 0 until rows.length()) {
                val layout = rows.getJSONObject(rowIndex)
                val columns = layout?.optJSONArray("containerFields")
                if (columns != null) {
                    for (i in 0 until columns.length()) {
                        val field = columns.getJSONObject(i)
                        field?.updateFieldData(row, totalRows)
                    }
                }
            }
        }
    }
}

private fun JSONObject.setTemplateMetadata(
    fieldType: String,
    dataModel: JSONObject
) {
    // This gives a field without data a metadata object, and the keys below overwrite any template
    // values with the same names.
    putIfAbsent("data", JSONObject())
    val fieldMetadata = getJSONObject("data")
    fieldMetadata.put("templated_field_type", fieldType)
    fieldMetadata.put("templated_field_data_model_key", dataModel)
}
