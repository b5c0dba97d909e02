/*
 * Extends the shared field style with text-label settings: the rendered text, alignment, bold,
 * capitalization, links, line count and header font. The field may be null; then text is null,
 * alignment is LEFT and every flag is false.
 */
package app.form.field

import android.content.Context
import androidx.core.text.HtmlCompat
import com.gardafen.members.sdk.data.Field
import app.form2.TextAlignment
import app.ui.AppUtils
import app.ui.numberOfLines

class TextFieldStyle(
    context: Context,
    private val field: Field?
) : FieldStyle(context, field) {

    val text: CharSequence?
    val textAlign: TextAlignment
    /**
     * Unlike the other flags, this is a public var, so callers can change it after init.
     */
    var bold: Boolean = false
    val capitalized: Boolean
    val hasLinks: Boolean
    val numberOfLines: Int?
    val hasNumberOfLines: Boolean
    val headerFont: Boolean

    init {
        text = when {
            field?.params?.contains("TDFieldOptionMarkdown") == true ->
                AppUtils.setTextWithMarkdown(context, null, field.title, field.params)
            field?.params?.contains("TDFieldOptionHTML") == true ->
                HtmlCompat.fromHtml(field.title, HtmlCompat.FROM_HTML_MODE_COMPACT)
            else -> field?.title
        }

        textAlign = computeTextAlign()
        bold = field?.params?.contains("TDFieldOptionBold") == true
        capitalized = field?.params?.contains("TDFieldOptionCapitalizeCharacters") == true
        hasLinks = field?.links?.isNotEmpty() == true
        numberOfLines = field?.numberOfLines
        // This is true only when the option is present and the field supplies a count; a
        // numberOfLines value on its own is not enough.
        hasNumberOfLines =
            field?.params?.contains("TDFieldOptionNumberOfLines") == true && numberOfLines != null
        headerFont =
            field?.params?.contains("TDFieldOptionFontHeader") == true ||
                    field?.params?.contains("TDFieldOptionFontMediumHeader") == true
    }

    /**
     * A layout textAlign wins over the center option; with neither, LEFT is returned.
     */
    private fun computeTextAlign(): TextAlignment {
        var parsedTextAlignment = field?.layout?.textAlign
        if (parsedTextAlignment != null) {
            return parsedTextAlignment
        }

        return if (field?.params?.contains("TDFieldOptionTextAlignCenter") == true) {
            TextAlignment.CENTER
        } else {
            TextAlignment.LEFT
        }
    }
}
