/*
 * Text and tag helpers. The localize functions pass a key and its parameters to localized.
 * applyTypography sets a typography's font, and its line height when one is given, on a TextView.
 * The tag pair stores a boolean flag on a view under R.id.booleanTag.
 */
package app.fields

import android.view.View
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import app.form2.TextTypography
import app.form2.toTdFont
import com.gardafen.members.sdk.R
import com.gardafen.members.sdk.data.TDFont
import units.DimensionUtils

fun localize(key: String, vararg params: Any?): String = key.localized(*params)

fun localizeOrFormat(key: String, vararg params: Any?): String = key.localized(*params)

fun TextView.applyTypography(typography: TextTypography?) {
    // A null typography leaves the view unchanged.
    typography ?: return
    TDFont.setFont(this, typography.toTdFont())
    typography.lineHeight?.let { TextViewCompat.setLineHeight(this, DimensionUtils.toPixels(it)) }
}

@JvmName("applyTypographyTo")
fun applyTypography(view: TextView, typography: TextTypography?) = view.applyTypography(typography)

fun View.setBooleanTag(value: Boolean) = setTag(R.id.booleanTag, value)

/**
 * A missing tag, or one that is not a Boolean, reads as false.
 */
fun View.getBooleanTag(): Boolean = getTag(R.id.booleanTag) as? Boolean ?: false
