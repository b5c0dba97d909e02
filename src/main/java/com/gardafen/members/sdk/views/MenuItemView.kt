/*
 * Builds a side-menu row from a field: an optional icon, a weighted title that takes the leftover
 * width, and an optional hidden new-message label at the end. Taps go only to the field's click
 * listener. setActive marks the row activated and selected and tints its background with the
 * primary colour at 15% alpha, or clears the tint. addTo binds the row through attachFieldView.
 */
package com.gardafen.members.sdk.views

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.fields.applyTypography
import app.form2.FieldStyle
import app.ui.ColorUtils2
import app.ui.SdkUtils
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.views.form.text.label.FormTextLabelTextView
import units.dp

/** One entry of the side menu: icon, title and, when asked for, the new-message count label. */
class MenuItemView(context: Context, private val field: Field) : LinearLayout(context) {
    val titleView = TextView(context)
    /**
     * Exists only when the field has the "TDFieldOptionNewMessageIndicator" param; otherwise it is
     * null, and callers must check for that.
     */
    val newMessageIndicator: FormTextLabelTextView? =
        if (field.params.contains("TDFieldOptionNewMessageIndicator")) FormTextLabelTextView(context) else null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        minimumHeight = 48.dp
        setPadding(16.dp, 8.dp, 16.dp, 8.dp)
        // The icon is added only when the image name resolves to a non-zero resource id; otherwise
        // the title is the first child.
        SdkUtils.getDrawableResId(context, field.image ?: "").takeIf { it != 0 }?.let {
            addView(ImageView(context).apply { setImageResource(it) }, LayoutParams(24.dp, 24.dp).apply { marginEnd = 16.dp })
        }
        titleView.text = field.title
        titleView.applyTypography(FieldStyle.TEXT)
        // A blank textColor keeps the colour set by the typography.
        if (!field.textColor.isNullOrBlank()) titleView.setTextColor(ColorUtils2.parseColor(context, field.textColor))
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        newMessageIndicator?.let {
            // Starts hidden, and this class never shows it.
            it.visibility = GONE
            addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }
        setOnClickListener { field.clickActionListener?.onClick(field) }
    }

    fun getField(): Field = field

    fun setActive(active: Boolean) {
        isActivated = active
        isSelected = active
        // A colour of 0 is transparent, which removes the highlight.
        setBackgroundColor(if (active) ColorUtils2.withAlpha(ColorUtils2.getPrimaryColor(context), 0.15f) else 0)
    }

    companion object {
        @JvmField var menuButtonType = "menuButton"
        fun addTo(context: Context, root: ViewGroup, field: Field, index: Int): Boolean =
            attachFieldView(context, root, index, MenuItemView(context, field), field)
    }
}
