/*
 * Builds a centred text button for a form field. The title, the 48dp minimum touch height, the
 * typography and the colour all come from the field, and taps go only to the field's click
 * listener. attach wraps it in attachFieldView, so the field is bound and placed like the other
 * field views.
 */
package com.gardafen.members.sdk.views

import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import app.form2.EffraFont
import app.form2.FieldStyle
import app.form2.TextTypography
import app.fields.applyTypography
import app.ui.ColorUtils2
import com.gardafen.members.sdk.MainActivity2
import com.gardafen.members.sdk.data.Field
import units.dp

/** A plain text button: its title (child 0) runs the field's click listener. */
class FormButtonView(activity: MainActivity2, val field: Field) : LinearLayout(activity) {
    val titleView = AppCompatTextView(activity)

    init {
        gravity = Gravity.CENTER
        titleView.text = field.title
        titleView.gravity = Gravity.CENTER
        titleView.minHeight = 48.dp
        titleView.setPadding(16.dp, 0, 16.dp, 0)
        // The "TDFieldOptionBold" param switches to Effra Medium at 16sp; without it the shared
        // regular button style applies.
        titleView.applyTypography(if (field.params.contains("TDFieldOptionBold")) TextTypography(EffraFont.EFFRA_MEDIUM, 16f, null) else FieldStyle.buttonRegular)
        titleView.setTextColor(if (field.color.isNullOrBlank()) ColorUtils2.getPrimaryColor(activity) else ColorUtils2.parseColor(activity, field.color))
        // A field with no click listener makes the tap a no-op, because there is no fallback
        // action.
        titleView.setOnClickListener { field.clickActionListener?.onClick(field) }
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    companion object {
        @JvmField var buttonType = "formButton"
        fun attach(activity: MainActivity2, root: ViewGroup, field: Field, index: Int): Boolean =
            attachFieldView(activity, root, index, FormButtonView(activity, field), field)
    }
}
