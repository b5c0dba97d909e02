package app.ui

import android.view.View
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.Link
import org.json.JSONObject

private val messagingParams: Array<String> = arrayOf("TDFieldOptionMessagingAutoResponse", "TDFieldOptionMessagingActionList", "TDFieldOptionMessagingSystem")

//----------------------------------------------- Field Extensions -----------------------------------------------------//
fun Field.putActionData(key: String, value: Any?) {
    // Does nothing when the field has no action. Otherwise it creates the data object on first
    // use, so later keys are added to the same object.
    this.action?.let {
        val actionData = it.data ?: JSONObject()
        actionData.put(key, value)
        it.data = actionData
    }
}

val Field.fieldData: JSONObject?
    get() = data["field_data"] as? JSONObject

val Field.numberOfLines: Int?
    get() {
        fieldData?.run {
            // optInt gives 0 when the key is missing, and zero or negative counts are reported as
            // null, meaning no line limit.
            val numberOfLines = this.optInt("fieldOptionNumberOfLines")
            return if (numberOfLines > 0) numberOfLines else null
        }
        return null
    }

@Suppress("unused")
val List<Field>.flattenedFields: List<Field> get() {
    return mutableListOf<Field>().also {
        forEach { child ->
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
    view?.let { nestedViews.add(it) }
    // The field's own view comes first, then each nested child's view, in depth-first order.
    fieldLayouts?.forEach { layout ->
        layout.containerFields?.forEach { child ->
            child.view?.let { nestedViews.add(it) }
            // The child's view is added on the line above and again as the first entry of this
            // recursive result, so each nested view appears twice.
            nestedViews.addAll(child.collectNestedViews())
        }
    }
    return nestedViews
}

/**
 * Returns the first match in depth-first order, checking each field before the fields inside its
 * containers. With skipContainers set, only the top level is searched.
 */
fun Collection<Field>.findFieldWhere(
    skipContainers: Boolean = false,
    predicate: Field.() -> Boolean,
): Field? {
    forEach {
        if (it.predicate())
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

/**
 * True when the field's params contain at least one of the messaging options.
 */
val Field.hasMessagingParam get() = messagingParams.intersect(params).isNotEmpty()
val Field.isHeading: Boolean get() = params?.contains("TDFieldOptionHeading") ?: false
val Field.copy: Field get() = deepCopy(fields, screen, screenFooter, screenHiddenFields, conditional)
fun Field.linkTitleMatches(link: Link?) = link?.string?.let { title?.contains(it) } == true
val Field.hasTitleLink get() = if (title != null) links?.any { it.url != "http://bold" && linkTitleMatches(it) } == true else false
val Field.maxLength: Int? get() = SdkUtils.getFieldDataValue(this, "max_length") as? Int
val Field.minLength: Int? get() = SdkUtils.getFieldDataValue(this, "min_length") as? Int
val Field.isAsyncValidation: Boolean get() = params?.contains("TDFieldOptionAsyncValidation") == true
/**
 * The international option switches to day-first dates, so 3 April is written 03/04/yyyy instead
 * of 04/03/yyyy.
 */
val Field.dateFormat get() = if (params?.contains("TDFieldOptionInternationalFormat") == true) "dd/MM/yyyy" else "MM/dd/yyyy"
val Field.accessibilityLabelOrTitle get() = if (accessibilityLabel.isNullOrBlank()) title else accessibilityLabel
val Field.accessibilityLabelOrName get() = if (accessibilityLabel.isNullOrBlank()) name else accessibilityLabel
