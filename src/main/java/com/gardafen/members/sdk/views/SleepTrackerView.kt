/*
 * Builds a vertical stack of an optional title, a thin horizontal progress bar and optional text
 * below it, taking the progress figures and bar colour from the field.
 */
package com.gardafen.members.sdk.views

import android.content.Context
import android.content.res.ColorStateList
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.fields.applyTypography
import app.form2.FieldStyle
import app.ui.ColorUtils2
import app.ui.getFieldData
import com.gardafen.members.sdk.data.Field
import units.dp

/** A labelled progress bar of the night's sleep: field_data "progress" out of "total". */
class SleepTrackerView(context: Context, val field: Field) : LinearLayout(context) {
    init {
        orientation = VERTICAL
        val data = field.getFieldData()
        // Missing data or missing keys fall back to a total of 100 and a progress of 0.
        val total = data?.optDouble("total", 100.0) ?: 100.0
        val progress = data?.optDouble("progress", 0.0) ?: 0.0
        if (!field.title.isNullOrEmpty()) addView(TextView(context).apply { text = field.title; applyTypography(FieldStyle.LABEL) })
        addView(ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
            // A scale of 0 to 1000 shows fractions finer than whole percent, e.g. progress 6.5 of
            // total 8 gives 812.
            max = 1000
            // A total that is zero or negative shows an empty bar instead of dividing by it;
            // results outside the range are clamped to 0 or 1000.
            this.progress = if (total > 0) (progress / total * 1000).toInt().coerceIn(0, 1000) else 0
            // A blank field colour falls back to the app's primary colour.
            val color = if (field.color.isNullOrBlank()) ColorUtils2.getPrimaryColor(context) else ColorUtils2.parseColor(context, field.color)
            progressTintList = ColorStateList.valueOf(color)
        }, LayoutParams(LayoutParams.MATCH_PARENT, 8.dp))
        if (!field.text.isNullOrEmpty()) addView(TextView(context).apply { text = field.text; applyTypography(FieldStyle.ERROR) })
    }

    companion object {
        fun create(context: Context, root: ViewGroup, field: Field, index: Int): Boolean =
            attachFieldView(context, root, index, SleepTrackerView(context, field), field)
    }
}
