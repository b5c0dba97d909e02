/*
 * Lays partial-width fields side by side in one row. A vertical guideline is placed at each
 * running width total, and every field spans from the previous guideline to the next one.
 * addFirstField must come first, because it inserts the row into its parent and sets the starting
 * guideline and last view; addField then appends fields. A field that takes the total above two
 * thirds is stretched to the row's right edge instead of ending at a new guideline. Fields are
 * baseline-linked, and the row's own margins track those of its fields.
 */
package app.form2

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline
import app.ui.ValdaLor
import com.gardafen.members.sdk.data.Field
import res.DimenIds
import res.ResourceIds
import kotlin.math.max
import kotlin.math.roundToInt

class FieldRowLayout(context: Context): ConstraintLayout(context) {

    val constraintSet = ConstraintSet()
    /**
     * Running sum of the width ratios of the fields added so far.
     */
    var filledRatio: Float = 0.0f
    /**
     * Both ids stay -1 until addFirstField sets them; addField relies on them being set.
     */
    private var lastViewId: Int = -1
    private var guidelineId: Int = -1
    /**
     * Margins of the most recently added field, compared against by setBottomMargin.
     */
    var topMargin: Int = 0
    var bottomMargin: Int = 0
    private val spacing: Int
    private val halfSpacing: Int

    init {
        id = View.generateViewId()
        setTag(ResourceIds.viewTypeTag, 1100)

        spacing = resources.getDimensionPixelSize(DimenIds.fieldSpacing)
        // Rounds half up: a spacing of 15 gives 8.
        halfSpacing = spacing.toFloat().div(2).roundToInt()
    }

    private fun createGuideline(): Int {
        val guideline: View = Guideline(context)
        guideline.id = View.generateViewId()

        addView(guideline)
        return guideline.id
    }

    fun addField(fieldView: View, field: Field) {
        filledRatio += getWidthRatio(field)
        // Example: half then half gives 1.0, so the second field is stretched to the edge. Third
        // then third gives about 0.667, which does not exceed the threshold, so a guideline is
        // placed there.
        val newLine = filledRatio > 0.6666667f

        // Wrap-content height, and a width of 0 that fills between its horizontal constraints.
        constraintSet.constrainDefaultHeight(fieldView.id, 1)
        constraintSet.constrainDefaultWidth(fieldView.id, 0)

        // Baselines are linked in both directions, so the new field and the previous one align on
        // text.
        constraintSet.connect(fieldView.id, 5, lastViewId, 5)
        constraintSet.connect(lastViewId, 5, fieldView.id, 5)

        // The left edge starts at the previous field's guideline, with half spacing so that
        // neighbouring gaps add up to one full spacing.
        constraintSet.connect(fieldView.id, 1, guidelineId, 2)
        constraintSet.setMargin(fieldView.id, 1, halfSpacing)

        setBottomMargin(fieldView)

        if (newLine) {
            // The last field in the row ends at the row's right edge with full spacing, matching
            // the full left spacing of the first field.
            constraintSet.connect(fieldView.id, 2, id, 2)
            constraintSet.setMargin(fieldView.id, 2, spacing)
        } else {
            // A new vertical guideline at the running total marks where this field ends and the
            // next one starts.
            val guideline = createGuideline()
            constraintSet.create(guideline, 1)
            constraintSet.setGuidelinePercent(guideline, filledRatio)

            constraintSet.connect(fieldView.id, 2, guideline, 2)
            constraintSet.setMargin(fieldView.id, 2, halfSpacing)

            guidelineId = guideline
        }

        addView(fieldView)
        lastViewId = fieldView.id

        // Applied after addView so the new child and its guideline take the constraints.
        constraintSet.applyTo(this)
    }

    fun addFirstField(parentContainer: ViewGroup, previousIndex: Int, index: Int, fieldView: View, field: Field) {
        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // The row's top margin is the value returned for the previous index plus the first field's
        // own top margin.
        lp.topMargin = ValdaLor.getBottomMargin2(parentContainer, previousIndex) + field.topMargin
        layoutParams = lp

        parentContainer.addView(this, index)

        val guideline = createGuideline()
        filledRatio = getWidthRatio(field)

        constraintSet.create(guideline, 1)
        // The first guideline sits at this field's ratio, for example 0.5 for a half-size field.
        constraintSet.setGuidelinePercent(guideline, getWidthRatio(field))

        constraintSet.constrainDefaultHeight(fieldView.id, 1)
        constraintSet.constrainDefaultWidth(fieldView.id, 0)

        // The first field is tied to the row's left edge with full spacing.
        constraintSet.connect(fieldView.id, 1, id, 1)
        constraintSet.connect(fieldView.id, 2, guideline, 2)
        constraintSet.setMargin(fieldView.id, 1, spacing)
        constraintSet.setMargin(fieldView.id, 2, halfSpacing)

        setBottomMargin(fieldView)

        addView(fieldView)
        lastViewId = fieldView.id
        guidelineId = guideline

        constraintSet.applyTo(this)
    }

    private fun setBottomMargin(fieldView: View) {
        // Does nothing when the field's layout params do not carry margins.
        val lp = fieldView.layoutParams as? MarginLayoutParams ?: return

        // The row's margins become the larger of this field's and the last stored ones; then this
        // field's own values are stored, not the maxima.
        layoutParams?.let {
            (it as? MarginLayoutParams)?.bottomMargin = max(lp.bottomMargin, bottomMargin)
            (it as? MarginLayoutParams)?.topMargin = max(lp.topMargin, topMargin)
            bottomMargin = lp.bottomMargin
            topMargin = lp.topMargin
        }
    }
}
