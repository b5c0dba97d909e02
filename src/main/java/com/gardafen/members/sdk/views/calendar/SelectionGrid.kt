/*
 * Shows a list of strings as selectable text cells in a GridLayout, with at most one cell selected
 * at a time. Cells are built only after a layout pass fixes a nonzero cell width. onLayout derives
 * that width from columnCount and the horizontal spacing, and populateItems rebuilds every child
 * from items, re-applying the stored selection, the validator and the accessibility descriptions.
 * A value chosen before the views exist is kept in selectedValue, so a later rebuild selects the
 * matching cell. A click selects its cell and then reports the cell's text to the click listener.
 */
package com.gardafen.members.sdk.views.calendar

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.GridLayout
import app.fields.setBackgroundState
import units.DimensionUtils

class SelectionGrid(context: Context?, attrs: AttributeSet?) : GridLayout(context, attrs) {

    /**
     * Spacing in pixels. It is read only when cells are built or widths are computed, so
     * setItemSpacing alone does not change cells that already exist.
     */
    private var spacingVertical: Int = 0
    private var spacingHorizontal: Int = 0

    /**
     * Stays 0 until the first changed layout; setSelections treats 0 as meaning the cells cannot
     * be built yet.
     */
    private var itemWidth = 0
    private var items: List<String>? = null

    /**
     * May name a value with no matching view yet, while selectedView is always the live child or
     * null.
     */
    private var selectedValue: String? = null
    private var selectedView: StateTextView? = null
    private var timeClickListener: OnTimeClickListener? = null
    private var validationListener: ItemValidator? = null
    private var accessibilityId: String? = null

    private fun populateItems() {
        removeAllViews()

        val horizontalPadding = DimensionUtils.dpToPx(6)
        val verticalPadding = DimensionUtils.dpToPx(12)

        items?.forEachIndexed { index, item ->
            val view = StateTextView(context)
            view.text = item
            view.setOnClickListener { onItemClick(view, it) }
            view.gravity = Gravity.CENTER
            view.layoutParams = createItemParams(index)
            view.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)

            // removeAllViews dropped the old selected view, so the stored value is matched again
            // against the new cells.
            if (selectedValue == item) {
                selectView(view)
            }

            validationListener?.let { validator ->
                val isValid = view.isSelected || validator.isValid(item)
                view.isEnabled = isValid
            }

            accessibilityId?.let { value ->
                view.contentDescription = "${value}_${index}"
            }

            addView(view)
        }
    }

    /**
     * Outer grid edges get no margin. With 3 columns, index 3 is column 0 and gets start 0, and
     * index 5 is column 2 and gets end 0. Middle cells get half the spacing on each side, so a gap
     * between neighbours totals the full spacing.
     */
    private fun createItemParams(index: Int): MarginLayoutParams {
        var startMargin = spacingHorizontal / 2
        var endMargin = spacingHorizontal / 2

        val column = index % columnCount
        if (column == 0) {
            startMargin = 0
        } else if (column == columnCount - 1) {
            endMargin = 0
        }

        return MarginLayoutParams(itemWidth, MarginLayoutParams.WRAP_CONTENT)
            .apply {
                setMargins(startMargin, spacingVertical / 2, endMargin, spacingVertical / 2)
            }
    }

    private fun selectView(view: StateTextView) {
        // Returning early keeps the current view from being deselected and then reselected.
        if (view == selectedView) return

        selectedValue = view.text.toString()
        selectedView?.isSelected = false

        selectedView = view
        selectedView?.isSelected = true
    }

    fun clearSelection() {
        selectedView?.isSelected = false
        selectedView = null
        selectedValue = null
    }

    fun hasSelection(): Boolean {
        return selectedView != null
    }

    /**
     * When items is set, values not in it are ignored. If no child has matching text yet, only
     * selectedValue is stored and populateItems selects it later.
     */
    fun selectValue(value: String) {
        items?.also {
            if (!it.contains(value)) return
        }

        selectedValue = value
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            if (child !is StateTextView) continue

            if (child.text == value) {
                selectView(child)
                return
            }
        }
    }

    fun getSelectedValue(): String? {
        return selectedValue
    }

    fun setItemSpacing(horizontalSpacing: Int, verticalSpacing: Int) {
        spacingHorizontal = horizontalSpacing
        spacingVertical = verticalSpacing
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        if (changed) {
            // With width 300, 3 columns and spacing 12: (300 - 24) / 3 = 92. Cells are rebuilt
            // only when this width changes, so ordinary relayouts keep the existing views.
            val totalSpacing = (columnCount - 1) * spacingHorizontal
            val width = (width - totalSpacing) / columnCount
            if (itemWidth != width) {
                itemWidth = width
                populateItems()
            }
        }
    }

    fun setErrorStatus(isError: Boolean) {
        for (index in 0 until childCount) {
            getChildAt(index)
                .setBackgroundState(isError)
        }
    }

    /**
     * The old selection is cleared and does not carry over. Before the first layout, building the
     * cells waits for onLayout.
     */
    fun setSelections(selections: List<String>) {
        items = selections

        clearSelection()
        if (itemWidth != 0) {
            populateItems()
        }
    }

    fun setAccessibilityId(id: String) {
        accessibilityId = id
    }

    fun setItemValidationListener(itemValidationListener: ItemValidator) {
        validationListener = itemValidationListener
    }

    fun setOnTimeClickListener(onTimeClickListener: OnTimeClickListener) {
        timeClickListener = onTimeClickListener
    }

    /**
     * Selection is updated before the listener runs, so getSelectedValue inside the callback
     * already returns the clicked value.
     */
    private fun onItemClick(view: StateTextView, clickedView: View?) {
        selectView(view)
        timeClickListener?.onTimeClick(view.text.toString())
    }

    fun interface OnTimeClickListener {
        fun onTimeClick(value: String)
    }

    fun interface ItemValidator {
        fun isValid(value: String): Boolean
    }
}
