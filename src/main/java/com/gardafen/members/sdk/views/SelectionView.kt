/*
 * Shows an optional title followed by one checkable row per field option, and keeps a single
 * selected index that it writes back into the options' selected flags. A tap selects the row and
 * then runs the option's action through the screen controller. As a FieldView, it reports the
 * selected option's value and can be set or reset from outside, all through select and refresh.
 */
package com.gardafen.members.sdk.views

import android.content.Context
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.LinearLayout
import app.fields.applyTypography
import app.form2.FieldStyle
import app.screens2.BaseScreen
import app.ui.FieldView
import com.gardafen.members.sdk.data.Field
import units.dp

/** A single-choice list: one checkable row per option; a pick runs the option's action, if any. */
class SelectionView(context: Context, private val field: Field, private val controller: BaseScreen) :
    LinearLayout(context), FieldView {
    /**
     * This is -1 when no option starts selected, which leaves every row unchecked and the value
     * null.
     */
    private var selected = field.options.indexOfFirst { it.selected }

    init {
        orientation = VERTICAL
        if (!field.title.isNullOrEmpty()) addView(android.widget.TextView(context).apply {
            text = field.title
            applyTypography(FieldStyle.TITLE)
        })
        field.options.forEachIndexed { i, option ->
            addView(CheckedTextView(context).apply {
                text = option.text
                applyTypography(FieldStyle.TEXT)
                setCheckMarkDrawable(android.R.drawable.btn_radio)
                minHeight = 48.dp
                setOnClickListener {
                    select(i)
                    option.action?.let { controller.performAction(it, field) }
                }
            })
        }
        refresh()
    }

    private fun select(index: Int) {
        selected = index
        // Keeps the options' own flags in step with the index, so exactly one option is selected,
        // or none for -1.
        field.options.forEachIndexed { i, option -> option.selected = i == index }
        refresh()
    }

    override fun refresh() {
        // When a title is present it is the first child, so rows start at this offset; a title
        // with 3 options gives offset 1 and rows at children 1 to 3.
        val offset = childCount - field.options.size
        field.options.indices.forEach { (getChildAt(it + offset) as CheckedTextView).isChecked = it == selected }
    }

    override fun getField() = field
    override fun getFieldValue(): Any? = field.options.getOrNull(selected)?.value
    /**
     * Values are compared as strings, and a value that matches no option gives -1, which clears
     * the selection.
     */
    override fun setFieldValue(value: Any?) = select(field.options.indexOfFirst { it.value == value?.toString() })
    override fun getBottomMargin() = 0
    override fun reset() = select(-1)

    companion object {
        @JvmField var typeName = "selection"
        fun create(context: Context, root: ViewGroup, field: Field, index: Int, controller: BaseScreen): Boolean =
            attachFieldView(context, root, index, SelectionView(context, field, controller), field)
    }
}
