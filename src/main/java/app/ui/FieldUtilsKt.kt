/*
 * Provides Field and Screen extension helpers for reading configuration data, walking nested field
 * trees and testing option flags. Many members just forward to SdkUtils, and several carry JvmName
 * variants so Java callers get static functions with distinct names. Fields nest through
 * fieldLayouts and their containerFields. collectNestedFields and collectNestedViews walk that
 * tree depth-first, parent before children. flattenFields applies the same walk to a list, and
 * findFieldWhere searches the tree for the first match. Option flags are read from the params
 * collection by fixed string keys.
 */
@file:JvmName("FieldUtilsKt")
package app.ui

import android.app.Activity
import android.view.View
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.Link
import com.gardafen.members.sdk.data.Screen
import org.json.JSONObject

/**
 * These are the keys checked by hasMessagingParam; a field carrying any one of them counts as a
 * messaging field.
 */
private val messagingParams: Array<String> = arrayOf("TDFieldOptionMessagingAutoResponse", "TDFieldOptionMessagingActionList", "TDFieldOptionMessagingSystem")

//----------------------------------------------- Field Extensions -----------------------------------------------------//
fun Field.putActionData(key: String, value: Any?) {
    // Does nothing when the field has no action. Otherwise it creates the data object on first use
    // and writes it back, so later calls add to the same object.
    this.action?.let {
        val actionData = it.data ?: JSONObject()
        actionData.put(key, value)
        it.data = actionData
    }
}

/**
 * Returns null if the field_data entry is missing or is not a JSONObject.
 */
fun Field.getFieldData(): JSONObject? = data["field_data"] as? JSONObject
val Field.fieldData: JSONObject? @JvmName("fieldData") get() = getFieldData()
@JvmName("fieldDataOf") fun getFieldData(field: Field) = field.getFieldData()
fun Field?.getFieldDataValue(key: String): Any? = SdkUtils.getFieldDataValue(this, key)
fun Screen?.getScreenDataValue(key: String): Any? = SdkUtils.getScreenDataValue(this, key)
@JvmName("screenDataValueOf") fun getScreenDataValue(screen: Screen?, key: String) = screen.getScreenDataValue(key)
fun String?.parseIntOrDefault() = SdkUtils.parseIntOrDefault(this)
fun hideKeyboard(activity: Activity?) = SdkUtils.hideKeyboard(activity)
fun countOccurrences(text: String, part: String) = SdkUtils.countOccurrences(text, part)
/**
 * Takes the name from the first non-null of screen, screenFooter and screenHiddenFields;
 * getScreenName turns a missing name into an empty string.
 */
val Field.screenName: String? get() = (screen ?: screenFooter ?: screenHiddenFields)?.name
@JvmName("screenNameOf") fun Field.getScreenName(): String = screenName ?: ""

val Field.numberOfLines: Int?
    get() {
        // optInt gives 0 for a missing or non-numeric entry, so zero and negative values are both
        // reported as null.
        getFieldData()?.run {
            val numberOfLines = this.optInt("fieldOptionNumberOfLines")
            return if (numberOfLines > 0) numberOfLines else null
        }
        return null
    }

/**
 * For example, the list [A, B], where A's layout contains C, gives [A, C, B].
 */
fun flattenFields(fields: List<Field>): List<Field> {
    return mutableListOf<Field>().also {
        fields.forEach { child ->
            it.addAll(child.collectNestedFields())
        }
    }
}

/**
 * Returns this field followed by all fields nested in its layouts' containers
 */
fun Field.collectNestedFields(): List<Field> {
    val nestedFields = mutableListOf<Field>()
    nestedFields.add(this)
    fieldLayouts?.forEach { layout ->
        layout.containerFields?.forEach { child ->
            nestedFields.addAll(child.collectNestedFields())
        }
    }
    return nestedFields
}

/**
 * Returns the views of this field and of the fields nested in its layouts' containers
 */
fun Field.collectNestedViews(): MutableList<View> {
    val nestedViews = mutableListOf<View>()
    // Fields without a view are skipped, so this list can be shorter than the one from
    // collectNestedFields.
    view?.let { nestedViews.add(it) }
    fieldLayouts?.forEach { layout ->
        layout.containerFields?.forEach { child ->
            // The recursive result starts with the child's own view.
            nestedViews.addAll(child.collectNestedViews())
        }
    }
    return nestedViews
}

/**
 * Tests each field before its nested containers, depth-first, and the return inside the loop ends
 * the whole search at the first match. With skipContainers true, only the top-level collection is
 * tested.
 */
fun Collection<Field>.findFieldWhere(
    skipContainers: Boolean = false,
    predicate: (Field) -> Boolean,
): Field? {
    forEach {
        if (predicate(it))
            return it

        if (skipContainers)
            return@forEach

        it.fieldLayouts?.forEach { layout ->
            val f = layout?.containerFields?.findFieldWhere(skipContainers, predicate)
            if (f != null) return f
        }
    }
    return null
}

fun Field.hasMessagingParam() = messagingParams.intersect(params).isNotEmpty()
val Field.isHeading: Boolean get() = params?.contains("TDFieldOptionHeading") ?: false
val Field.copy: Field get() = deepCopy(fields, screen, screenFooter, screenHiddenFields, conditional)
fun Field.linkTitleMatches(link: Link?) = link?.string?.let { title?.contains(it) } == true
val Field.hasTitleLink get() = if (title != null) links?.any { it.url != "http://bold" && linkTitleMatches(it) } == true else false
/**
 * Returns null unless the stored value is an Int.
 */
fun getMaxLength(field: Field): Int? = SdkUtils.getFieldDataValue(field, "max_length") as? Int
fun getMinLength(field: Field): Int? = SdkUtils.getFieldDataValue(field, "min_length") as? Int
val Field.isAsyncValidation: Boolean get() = params?.contains("TDFieldOptionAsyncValidation") == true
/**
 * Returns the day-first pattern only when the international-format flag is present, and the
 * month-first pattern otherwise.
 */
fun Field.getDateFormat() = if (params?.contains("TDFieldOptionInternationalFormat") == true) "dd/MM/yyyy" else "MM/dd/yyyy"
/**
 * A null, empty or whitespace-only accessibility label falls back to the title here and to the
 * name in the next property.
 */
val Field.accessibilityLabelOrTitle get() = if (accessibilityLabel.isNullOrBlank()) title else accessibilityLabel
val Field.accessibilityLabelOrName get() = if (accessibilityLabel.isNullOrBlank()) name else accessibilityLabel
