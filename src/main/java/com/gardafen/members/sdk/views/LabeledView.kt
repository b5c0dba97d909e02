/*
 * Lets callers reach the TextView holding a field view's text without knowing the concrete view
 * type.
 */
package com.gardafen.members.sdk.views

import android.widget.TextView

/** A field view that shows its field's text in [label]. */
interface LabeledView {
    val label: TextView
}
