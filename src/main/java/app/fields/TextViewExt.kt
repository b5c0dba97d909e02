package app.fields

import android.content.res.ColorStateList
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import app.form2.TextAlignment
import app.form2.TextTypography

fun TextView.applyDrawableTint(color: Int) = TextViewCompat.setCompoundDrawableTintList(this, ColorStateList.valueOf(color))

fun TextView.setTypography(typography: TextTypography?) = applyTypography(typography)

/** Shows the text, or hides the view when there is none. */
fun TextView.setTextOrHide(value: CharSequence?) {
    text = value
    visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
}

fun TextView.setTextAlign(align: TextAlignment) {
    gravity = Gravity.CENTER_VERTICAL or when (align) {
        TextAlignment.LEFT -> Gravity.START
        TextAlignment.CENTER -> Gravity.CENTER_HORIZONTAL
        TextAlignment.RIGHT -> Gravity.END
    }
}

fun appendSafely(builder: SpannableStringBuilder, text: CharSequence?) {
    if (text != null) builder.append(text)
}

object StringResources {
    @JvmStatic fun getString(key: String): String = key.localized()
}

object TextUtils {
    @JvmStatic fun trimText(text: CharSequence?): String = text?.toString()?.trim() ?: ""
}
