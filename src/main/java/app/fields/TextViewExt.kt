/*
 * Extension helpers that style TextViews and views: drawable tint, typography, alignment, text
 * that hides an empty view, link spans and dp padding. Most of them only forward to a platform or
 * compat call. applyLinks rebuilds the view's text as a span builder and sets a movement method so
 * its spans can take taps. The @JvmName functions give Java callers static forms of the
 * extensions.
 */
package app.fields

import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import app.form2.TextAlignment
import app.form2.TextTypography
import app.screens.VideoVisitListener
import com.gardafen.members.sdk.data.Link
import com.gardafen.members.sdk.views.Padding
import app.dimens.dp

fun TextView.applyDrawableTint(color: Int) = TextViewCompat.setCompoundDrawableTintList(this, ColorStateList.valueOf(color))

fun TextView.setTypography(typography: TextTypography?) = applyTypography(typography)

/** Shows the text, or hides the view when there is none. */
fun TextView.setTextOrHide(value: CharSequence?) {
    text = value
    // Null and "" both hide the view, and the text is still assigned first.
    visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
}

fun TextView.setTextAlign(align: TextAlignment) {
    // Vertical centring is always kept and the alignment picks only the horizontal part, e.g.
    // CENTER gives CENTER_VERTICAL or CENTER_HORIZONTAL.
    gravity = Gravity.CENTER_VERTICAL or when (align) {
        TextAlignment.LEFT -> Gravity.START
        TextAlignment.CENTER -> Gravity.CENTER_HORIZONTAL
        TextAlignment.RIGHT -> Gravity.END
    }
}

fun appendSafely(builder: SpannableStringBuilder, text: CharSequence?) {
    // Null text leaves the builder unchanged.
    if (text != null) builder.append(text)
}

object StringResources {
    @JvmStatic fun getString(key: String): String = key.localized()
}

object TextUtils {
    /**
     * Null gives an empty string, never null.
     */
    @JvmStatic fun trimText(text: CharSequence?): String = text?.toString()?.trim() ?: ""
}

/** Spans each link's text: "http://bold" links bold, the others clickable, their url shown by [controllerActions]. */
fun TextView.applyLinks(links: List<Link>, controllerActions: VideoVisitListener?) {
    val builder = SpannableStringBuilder(text ?: "")
    for (link in links) {
        // Only the first occurrence of a link's string gets a span. A link with no string, or
        // whose string is not in the text, is skipped.
        val start = link.string?.let { builder.indexOf(it) } ?: -1
        if (start < 0) continue
        val end = start + link.string.length
        val span: Any = if (link.url == "http://bold") StyleSpan(Typeface.BOLD) else object : ClickableSpan() {
            override fun onClick(widget: View) {
                controllerActions?.showMessage(link.url)
            }
        }
        builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    // Without LinkMovementMethod, the ClickableSpans would not receive taps.
    movementMethod = LinkMovementMethod.getInstance()
    text = builder
}

/** The padding values are dp. */
fun View.applyPadding(padding: Padding) = setPadding(padding.left.dp, padding.top.dp, padding.right.dp, padding.bottom.dp)

@JvmName("applyPaddingTo")
fun applyPadding(view: View, padding: Padding) = view.applyPadding(padding)
