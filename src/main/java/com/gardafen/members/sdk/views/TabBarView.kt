/*
 * Renders one tab per field option in an equal-width row and keeps one selected index, shown in
 * the primary colour on a light tint of it. A user tap selects the tab and reports an onItemSelect
 * event with the option's name to the VideoVisitListener. setFieldValue and reset select without
 * reporting, and the field's value is the selected option's value.
 */
package com.gardafen.members.sdk.views

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.fields.actionEventStates
import app.fields.applyTypography
import app.form2.FieldStyle
import app.screens.VideoVisitListener
import app.ui.ColorUtils2
import app.ui.FieldView
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.field.FieldActionEvent
import units.dp

/** A row of tabs, one per option; picking one reports "onItemSelect" with the option's name. */
class TabBarView(context: Context, private val field: Field, private val listener: VideoVisitListener) :
    LinearLayout(context), FieldView {
    /**
     * Starts at the first option marked selected, or at the first tab when none is marked; with no
     * options it stays 0 and the value is null.
     */
    private var selected = field.options.indexOfFirst { it.selected }.coerceAtLeast(0)

    init {
        orientation = HORIZONTAL
        field.options.forEachIndexed { i, option ->
            addView(TextView(context).apply {
                text = option.text
                gravity = Gravity.CENTER
                applyTypography(FieldStyle.LABEL)
                setPadding(8.dp, 12.dp, 8.dp, 12.dp)
                setOnClickListener { select(i, true) }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        refresh()
    }

    private fun select(index: Int, notify: Boolean) {
        selected = index
        refresh()
        // Only user taps pass notify, so selecting from code never fires the event.
        if (notify) listener.onFieldAction(FieldActionEvent("onItemSelect", field.options[index].name), field.actionEventStates)
    }

    override fun refresh() {
        val accent = ColorUtils2.getPrimaryColor(context)
        for (i in 0 until childCount) (getChildAt(i) as TextView).apply {
            isSelected = i == selected
            setTextColor(if (i == selected) accent else -11118761)
            // The selected tab's background is the accent colour at 10% alpha; all other tabs get
            // a transparent background.
            setBackgroundColor(if (i == selected) ColorUtils2.withAlpha(accent, 0.1f) else 0)
        }
    }

    override fun getField() = field
    override fun getFieldValue(): Any? = field.options.getOrNull(selected)?.value
    override fun setFieldValue(value: Any?) {
        // An unknown value is ignored and the current tab stays selected, whereas reset always
        // moves the selection.
        field.options.indexOfFirst { it.value == value?.toString() }.takeIf { it >= 0 }?.let { select(it, false) }
    }
    override fun getBottomMargin() = 0
    /**
     * Returns to the option marked selected in the field, or to the first tab.
     */
    override fun reset() = select(field.options.indexOfFirst { it.selected }.coerceAtLeast(0), false)

    companion object {
        @JvmField var tabBarType = "tabBar"
        fun addTo(context: Context, root: ViewGroup, field: Field, index: Int, listener: VideoVisitListener): Boolean =
            attachFieldView(context, root, index, TabBarView(context, field, listener), field)
    }
}
