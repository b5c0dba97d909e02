/*
 * Shows a row of tappable labels, taken from the field's options or the digits 1 to 5 when there
 * are none, and keeps a 1-based rating where 0 means no rating. A tap sets the rating, highlights
 * every label up to and including the tapped one, and calls the rating listener. setFieldValue and
 * reset go through the same path, so they notify the listener too.
 */
package com.gardafen.members.sdk.views

import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.fields.applyTypography
import app.form2.FieldStyle
import app.ui.ColorUtils2
import app.ui.FieldView
import com.gardafen.members.sdk.MainActivity2
import com.gardafen.members.sdk.data.Field
import units.dp

/** A row of ratings (the field's options, or 1 to 5): a tap picks one and tells the rating listener. */
class SurveyRatingView(activity: MainActivity2, private val field: Field) : LinearLayout(activity), FieldView {
    private val labels: List<String> = field.options.map { it.text }.ifEmpty { (1..5).map { it.toString() } }
    /**
     * The rating is 1-based: the label at index i sets rating i + 1.
     */
    private var rating = 0
    private var ratingListener: ((Int) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        labels.forEachIndexed { i, label ->
            addView(TextView(activity).apply {
                text = label
                gravity = Gravity.CENTER
                applyTypography(FieldStyle.TITLE)
                minHeight = 48.dp
                setOnClickListener { rate(i + 1) }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        refresh()
    }

    private fun rate(value: Int) {
        rating = value
        refresh()
        ratingListener?.invoke(value)
    }

    fun setOnRatingListener(listener: (Int) -> Unit) {
        ratingListener = listener
    }

    override fun refresh() {
        val accent = ColorUtils2.getPrimaryColor(context)
        for (i in 0 until childCount) (getChildAt(i) as TextView).apply {
            // Highlights every label up to the rating, e.g. rating 3 selects children 0, 1 and 2.
            isSelected = i < rating
            setTextColor(if (i < rating) accent else -11118761)
        }
    }

    /** The chosen option's value, or the rating number when the field has no options. */
    override fun getFieldValue(): Any = field.options.getOrNull(rating - 1)?.value ?: rating
    override fun setFieldValue(value: Any?) {
        // A matching option value takes priority; otherwise the value is read as a plain number,
        // and anything else resets the rating to 0, e.g. "4" with no matching option gives rating
        // 4.
        val i = field.options.indexOfFirst { it.value == value?.toString() }
        rate(if (i >= 0) i + 1 else value?.toString()?.toIntOrNull() ?: 0)
    }
    override fun getField() = field
    override fun getBottomMargin() = 0
    override fun reset() = rate(0)

    companion object {
        @JvmField var typeName = "surveyRating"
        fun create(activity: MainActivity2, root: ViewGroup, field: Field, index: Int): Boolean =
            attachFieldView(activity, root, index, SurveyRatingView(activity, field), field)
    }
}
