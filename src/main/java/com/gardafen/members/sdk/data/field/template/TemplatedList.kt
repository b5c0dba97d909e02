package com.gardafen.members.sdk.data.field.template

import enums2.EnumAdapter
import app.fields.toJSONObjectList
import app.json.JsonConverter
import app.ui.StringSource
import org.json.JSONArray
import org.json.JSONObject

/**
 * Model that represents an object integrating list data into a field template.
 *
 */
data class TemplatedList(
    val data: Map<String, List<JSONObject>>,
    val fields: Map<String, JSONObject>,
    val mappings: List<Mapping>,
    val position: Position?
) {

    companion object Factory : JsonConverter<TemplatedList> {

        /**
         * DATA_KEY and DEFAULT_KEY are internal so other readers of the same payload share the key
         * names.
         */
        internal const val DATA_KEY = "data"
        internal const val DEFAULT_KEY = "default"
        private const val FIELDS_KEY = "fields"
        private const val MAPPING_KEY = "mapping"
        private const val POSITION_KEY = "position"

        override fun fromJson(rawData: JSONObject): TemplatedList {
            // Keep only the entries of "data" whose values are arrays
            val dataJson = rawData.getJSONObject(DATA_KEY)
            // LinkedHashMap keeps the key order of the JSON object, so callers iterate data in
            // source order.
            val dataArrays = LinkedHashMap<String, JSONArray>()
            for (key in dataJson.keys()) {
                val value = dataJson.get(key)
                // Entries whose value is not an array are dropped silently rather than failing the
                // whole parse.
                if (value is JSONArray) {
                    dataArrays[key] = value
                }
            }
            // Converting after filtering means only array entries ever reach toJSONObjectList.
            val data = dataArrays.mapValues { (_, jsonArray) -> jsonArray.toJSONObjectList() }

            // Keep only the entries of "fields" whose values are objects
            val fieldsJson = rawData.getJSONObject(FIELDS_KEY)
            val fields = LinkedHashMap<String, JSONObject>()
            for (key in fieldsJson.keys()) {
                val value = fieldsJson.get(key)
                // Non-object values such as strings or numbers are skipped; the field map holds
                // only templates.
                if (value is JSONObject) {
                    fields[key] = value
                }
            }

            // Missing "data", "fields" or "mapping" throws a JSONException here, while a missing
            // "position" yields null.
            val templatedList = TemplatedList(
                data = data,
                fields = fields,
                mappings = Mapping.fromJson(rawData.getJSONArray(MAPPING_KEY)),
                position = rawData.optJSONObject(POSITION_KEY)?.let { Position.fromJson(it) }
            )
            return templatedList
        }
    }

    /**
     * Maps pieces of data to field parameters to be used for each item in the templated list.
     *
     * @property dataKey key value in [TemplatedList.data]
     * @property fieldKey key value in [TemplatedList.fields]
     * @property rules list of [Rule] items to describe the mapping logic used between the [dataKey]
     * and [fieldKey].
     */
    data class Mapping(
        val dataKey: String,
        val fieldKey: String,
        val rules: List<Rule>
    ) {

        companion object Factory : JsonConverter<Mapping> {

            override fun fromJson(rawData: JSONObject): Mapping {
                // All three keys are required; getString throws if "data", "field" or "rules" is
                // absent.
                return Mapping(
                    dataKey = rawData.getString("data"),
                    fieldKey = rawData.getString("field"),
                    rules = Rule.fromJson(rawData.getJSONArray("rules"))
                )
            }
        }

        /**
         * Describes how to use the [dataItemKey] to populate the [fieldPropertyKey].
         *
         * @property templateFieldName the name of the template field.
         */
        data class Rule(
            val templateFieldName: String,
            val dataItemKey: String,
            val fieldPropertyKey: String
        ) {

            companion object Factory : JsonConverter<Rule> {

                override fun fromJson(rawData: JSONObject): Rule {
                    // Each rule needs all three names present, or parsing of the enclosing mapping
                    // list fails.
                    return Rule(
                        templateFieldName = rawData.getString("template_field_name"),
                        dataItemKey = rawData.getString("data_item_key"),
                        fieldPropertyKey = rawData.getString("field_property_key")
                    )
                }
            }
        }
    }

    /**
     * Describes where the [TemplatedList] should reside within the field hierarchy in a layout.
     */
    data class Position(
        val fieldName: String,
        val alignment: Alignment
    ) {

        companion object Factory : JsonConverter<Position> {

            override fun fromJson(rawData: JSONObject): Position {
                // An alignment string that matches neither "above" nor "below" is rejected by
                // fromString rather than defaulted.
                return Position(
                    fieldName = rawData.getString("field_name"),
                    alignment = Alignment.fromString(rawData.getString("alignment"))
                )
            }
        }

        /**
         * The string values are the wire values parsed from the "alignment" key.
         */
        enum class Alignment(override val string: String) : StringSource {
            ABOVE("above"),
            BELOW("below");

            companion object Factory : EnumAdapter<Alignment>(Alignment::class)
        }
    }
}
