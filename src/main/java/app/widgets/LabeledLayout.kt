package app.widgets

import android.widget.TextView

/** A layout that shows its field's text in a label. */
interface LabeledLayout {
    val label: TextView
}
