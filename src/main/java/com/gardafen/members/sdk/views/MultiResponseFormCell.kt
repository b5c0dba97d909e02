/*
 * Extends CellWithCheck with a 48dp details button pinned to the end and centred vertically; a tap
 * on it runs the field's action on the screen, if there is one. The cell's accessibility delegate
 * becomes a DetailedCheckboxAccessibility built from the field and the inherited title and icon
 * views. attach binds the cell through attachFieldView.
 */
package com.gardafen.members.sdk.views

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.view.ViewCompat
import app.accessibility.DetailedCheckboxAccessibility
import app.fields.localize
import app.screens2.BaseScreen
import com.gardafen.members.sdk.MainActivity
import com.gardafen.members.sdk.data.Field
import units.dp

/** A checkable cell with a details button at its end that runs the field's action on the screen. */
class MultiResponseFormCell(activity: MainActivity, field: Field, private val controller: BaseScreen) : CellWithCheck(activity, field) {
    val detailsButton = ImageView(activity)

    init {
        detailsButton.setImageResource(android.R.drawable.ic_menu_info_details)
        // Gives the image-only button a spoken, localised label.
        detailsButton.contentDescription = localize("Details")
        // A field without an action makes the details button do nothing.
        detailsButton.setOnClickListener { field.action?.let { controller.performAction(it, field) } }
        addView(detailsButton, RelativeLayout.LayoutParams(48.dp, 48.dp).apply {
            addRule(RelativeLayout.ALIGN_PARENT_END)
            addRule(RelativeLayout.CENTER_VERTICAL)
        })
        ViewCompat.setAccessibilityDelegate(this, DetailedCheckboxAccessibility(this, field, titleView, iconView))
    }

    companion object {
        @JvmField var typeName = "multiResponseFormCell"
        fun attach(activity: MainActivity, root: ViewGroup, field: Field, index: Int, controller: BaseScreen): Boolean =
            attachFieldView(activity, root, index, MultiResponseFormCell(activity, field, controller), field)
    }
}
