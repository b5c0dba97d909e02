package app.fields

import android.content.Context
import android.util.Size
import android.view.ViewGroup
import app.ui.ValdaLor
import app.ui.fieldData
import app.ui.getScreenName as screenNameOf
import com.gardafen.members.sdk.data.Field

fun Field.getMaxLength(): Int? = app.ui.getMaxLength(this)

fun Field.getMinLength(): Int? = app.ui.getMinLength(this)

@JvmName("maxLengthOf")
fun getMaxLength(field: Field): Int? = app.ui.getMaxLength(field)

@JvmName("minLengthOf")
fun getMinLength(field: Field): Int? = app.ui.getMinLength(field)

fun getDrawableId(context: Context, name: String): Int = ValdaLor.getDrawableId(context, name)

/**
 * Checks the text against the field data's "regex"; the message is the field data's
 * "regex_error_message" when the text does not match. No pattern counts as a match.
 */
fun validateRegex(field: Field?, text: String?): Pair<Boolean, String?> {
    val data = field?.fieldData
    val pattern = data?.optString("regex").orEmpty()
    if (pattern.isEmpty() || Regex(pattern).matches(text.orEmpty())) return Pair(true, null)
    return Pair(false, data?.optString("regex_error_message")?.takeIf { it.isNotEmpty() }?.localized())
}

object EmptySize {
    @JvmField val DEFAULT = Size(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
}

fun Field.getActionEventStates() = actionEventStates

@JvmName("actionEventStatesOf")
fun getActionEventStates(field: Field) = field.actionEventStates

@JvmName("attachmentsOf")
fun getAttachments(field: Field) = field.attachments

fun IntRange.containsRange(subRange: IntRange) = contains(subRange)

fun Field.getScreenName(): String = screenNameOf()
