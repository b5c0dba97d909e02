package app.fields

import android.view.View
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

/** Each Flow of the layout shows only while one of the views it lays out is visible. */
fun applyFlowVisibility(constraintSet: ConstraintSet, layout: ConstraintLayout) {
    for (i in 0 until layout.childCount) {
        val flow = layout.getChildAt(i) as? Flow ?: continue
        val visible = flow.referencedIds.any { layout.findViewById<View>(it)?.visibility == View.VISIBLE }
        val visibility = if (visible) View.VISIBLE else View.GONE
        constraintSet.setVisibility(flow.id, visibility)
        flow.visibility = visibility
    }
}
