/*
 * Serves one data set and one templated field from a TemplatedList, chosen by dataKey and
 * fieldKey. Construction checks both keys and logs an error for each missing one. getRange hands
 * the keys, the range and the optional transform to createFields.
 */
package app.template

import app.ui.logError
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.field.template.TemplatedList
import org.json.JSONObject

/**
 * A generic templated data source.
 *
 * Initialize with a [TemplatedList] and specify keys where to find your data and template.
 */
class TemplatedDataSource(
    private val templatedList: TemplatedList,
    private val dataKey: String,
    private val fieldKey: String,
    private val transform: Function4<Any?, Any?, Any?, Any?, Unit>?,
) : TemplateDataSource {
    init {
        // The error message lists the available keys to help spot a wrong key.
        if (!templatedList.data.containsKey(dataKey)) {
            logError(
                "Data set with key=[${dataKey}] is missing. Available keys=[${templatedList.data.keys}]"
            )
        }
        if (!templatedList.fields.containsKey(fieldKey)) {
            logError(
                "Templated field with key=[${fieldKey}] is missing. Available keys=" +
                    "[${templatedList.fields.keys}]"
            )
        }
    }

    /**
     * This is computed once, after the init checks, and a missing data key yields an empty list.
     * The element types are not checked by the cast.
     */
    @Suppress("UNCHECKED_CAST")
    private val items = templatedList.data[dataKey] as List<JSONObject>? ?: listOf()

    /**
     * A null range is passed through unchanged, and nothing from this call is stored here.
     */
    override fun getRange(range: IntRange?): List<Field?> =
        templatedList.createFields(dataKey, fieldKey, range, transform)

    override fun getItems(): List<JSONObject> = items
}
