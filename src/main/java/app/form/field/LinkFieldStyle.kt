/*
 * Extends the shared field style with what the link row needs: the label text, whether there is an
 * icon and on which side, footer status, and whether the row is clickable. All values are computed
 * once in init from the field's title, image, params, action and links.
 */
package app.form.field

import android.content.Context
import androidx.core.text.HtmlCompat
import com.gardafen.members.sdk.data.Field
import app.ui.AppUtils
import app.ui.linkTitleMatches

class LinkFieldStyle(context: Context, tdField: Field) : FieldStyle(context, tdField) {
    val text: CharSequence
    val hasImage: Boolean
    val imageAlignment: FieldView.ImageAlignment?
    val footer: Boolean
    val clickable: Boolean

    init {
        // Markdown wins over HTML when both options are present; with neither, the raw title is
        // used.
        text = when {
            tdField.params
                ?.contains("TDFieldOptionMarkdown") == true ->
                AppUtils.setTextWithMarkdown(context, null, tdField.title, tdField.params)
            tdField.params
                ?.contains("TDFieldOptionHTML") == true ->
                HtmlCompat.fromHtml(tdField.title, HtmlCompat.FROM_HTML_MODE_COMPACT)
            else -> tdField.title
        }

        hasImage = tdField.image.isNotEmpty()

        imageAlignment = when {
            hasImage && tdField.params?.contains("TDFieldOptionIconLeft") == true ->
                FieldView.ImageAlignment.LEFT
            hasImage -> FieldView.ImageAlignment.RIGHT
            else -> null
        }

        footer = tdField.isFooter

        clickable =
            ((tdField.action != null || tdField.clickActionListener != null) &&
              (tdField.action?.type?.isNotEmpty() == true)) ||
              (tdField.title != null &&
               tdField.links?.isNotEmpty() == true &&
              tdField.links.any { link -> link.url != "http://bold" && tdField.linkTitleMatches(link) })
    }
}
