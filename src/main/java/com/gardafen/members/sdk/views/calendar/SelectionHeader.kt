/*
 * Keeps a row of DateTab tabs, one per placeholder, each holding an optional Calendar and a flag
 * for whether a time was chosen. setSelections builds the tabs and selects the first. The caller
 * then writes picks into whichever tab selectedIndex points at through updateSelectedItem, and
 * moves on with selectNext or selectFirstInvalid. A tab counts as complete only with both a
 * calendar and a time. setErrorStatus marks incomplete tabs, or, once all tabs are complete, tabs
 * that share an equal calendar. The select listener is called only when the selected tab actually
 * changes.
 */
package com.gardafen.members.sdk.views.calendar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.graphics.ColorUtils
import app.fields.setBackgroundState
import app.ui.AnimatedStateDrawable
import com.gardafen.members.sdk.SdkCore
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import units.DimensionUtils

/**
 * Header view for date selection view styled as tabs.
 *
 * Items can read out their tab position and placeholder:
 * _"Tab 1, Placeholder 1"_
 */
class SelectionHeader(context: Context?, attributeSet: AttributeSet?) :
    LinearLayout(context, attributeSet) {

    /**
     * Both formatters take the default locale when the view is created and use the zone passed to
     * setTimezone.
     */
    private val dayFormat = SimpleDateFormat("EE, MMM d", Locale.getDefault())
    private val timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault())

    /**
     * Index into items; stays -1 until setSelections selects the first tab.
     */
    private var selectedIndex = -1
    private val items = mutableListOf<DateTab>()

    private var itemSelectListener: OnItemSelectListener? = null

    init {
        orientation = HORIZONTAL
        minimumHeight = DimensionUtils.dpToPx(62)
    }

    /**
     * Gives a one-line day label, or a two-line label with the time below it when a time is given.
     */
    private fun formatLabel(date: Date, time: Date?): String {
        var out = dayFormat.format(date)
        if (time != null) {
            out += "\n" + timeFormat.format(time)
        }
        return out
    }

    private fun selectItem(item: DateTab) {
        // Choosing the tab that is already selected does nothing, so the listener fires only on a
        // real change.
        if (selectedIndex != -1 && items.size > selectedIndex && item == items[selectedIndex]) return

        item.apply {
            // The selected tab stops taking focus, and the tab it replaces takes focus again.
            isFocusable = false
            isSelected = true
        }
        if (selectedIndex >= 0) {
            items[selectedIndex].apply {
                isFocusable = true
                isSelected = false
            }
        }

        selectedIndex = items.indexOf(item)

        // The calendar passed to the listener is null for a tab that has no date yet.
        itemSelectListener?.onItemSelected(item, items[selectedIndex].calendar)
    }

    private fun getFirstInvalidItem(): DateTab? {
        return items.firstOrNull { !it.isComplete }
    }

    fun getLastInvalidItem(): DateTab? {
        return items.findLast { !it.isComplete }
    }

    /**
     * A tab is shown in the error state when the validator returns true for it.
     */
    private fun setItemsErrorStatus(validator: (DateTab) -> Boolean) {
        items.forEach {
            it.setBackgroundState(validator(it))
        }
    }

    /**
     * The passed dateCalendar is changed in place, getting the hour and minute of timeCalendar,
     * and is then stored by reference in the tab. A null timeCalendar clears isTimeSelected, which
     * makes the tab incomplete again.
     */
    fun updateSelectedItem(dateCalendar: Calendar, timeCalendar: Calendar?) {
        if (selectedIndex > items.size) return

        val item = items[selectedIndex]
        item.apply {
            if (timeCalendar != null) {
                dateCalendar.apply {
                    set(Calendar.HOUR_OF_DAY, timeCalendar[Calendar.HOUR_OF_DAY])
                    set(Calendar.MINUTE, timeCalendar[Calendar.MINUTE])
                }

                isTimeSelected = true
            } else {
                isTimeSelected = false
            }

            calendar = dateCalendar
            text = formatLabel(dateCalendar.time, timeCalendar?.time)
        }
    }

    fun setErrorStatus(isError: Boolean) {
        if (allItemsComplete()) {
            // Example: with three complete tabs where two calendars are equal, those two get a
            // count of 2 and are marked when isError is true, while the third is not. When isError
            // is false, every tab is cleared.
            val entries: Map<Calendar?, Int> = this.items
                .groupingBy { it.calendar }
                .eachCount()
            val duplicates = entries
                .filter { it.value > 1 }
            setItemsErrorStatus { item ->
                isError && duplicates.keys.any { it == item.calendar }
            }
        } else {
            setItemsErrorStatus { isError && !it.isComplete }
        }
    }

    fun setSelections(placeholders: Array<String>) {
        placeholders.forEachIndexed { i, it ->
            val item = DateTab(context).apply {
                placeholder = it
                // Equal weights give the tabs equal widths. Each inner edge gets 6dp, so
                // neighbouring tabs sit 12dp apart and the outer edges touch the parent.
                layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT, 1f).apply {
                    setMargins(
                        if (i > 0) DimensionUtils.dpToPx(6) else 0,
                        0,
                        if (i < placeholders.size -1) DimensionUtils.dpToPx(6) else 0,
                        0
                    )
                }
                setOnClickListener { onItemClick(this, it) }
            }
            items.add(item)
            addView(item)
        }

        // Spoken tab positions start at 1, as in the class description.
        if (SdkCore.enabled) {
            items.forEachIndexed { i, item ->
                item.contentDescription = "Tab ${i + 1}, ${placeholders.getOrNull(i)}"
            }
        }

        selectItem(items[0])
    }

    fun containsCalendar(calendar: Calendar): Boolean {
        return items.none { it.calendar == calendar }
    }

    fun selectFirstInvalid() {
        getFirstInvalidItem()?.let {
            selectItem(it)
        }
    }

    /**
     * Example: with 3 tabs, the second selected and the third still without a calendar, the third
     * tab is selected. If the third already has a date, the selection stays where it is.
     */
    fun selectNext() {
        val nextCalendar = items.getOrNull(selectedIndex.inc())?.calendar
        // Only auto select when next item doesn't have date selected yet.
        if (selectedIndex < items.size - 1 && nextCalendar == null) {
            selectItem(items[selectedIndex.inc()])
        }
    }

    fun getCalendars(): List<Calendar?> {
        return items.map { it.calendar }
    }

    /**
     * Throws while selectedIndex is -1, that is, before setSelections.
     */
    val selectedItem: DateTab get() {
        return items[selectedIndex]
    }

    val selectedDateIndex get() = selectedIndex

    val selectionItems: List<DateTab> get() = items

    val selectionItemsSize: Int get() = selectionItems.size

    /**
     * Applies the same test as DateTab.isComplete to every tab; it is true for an empty list.
     */
    fun allItemsComplete() = items
        .all { it.calendar != null && it.isTimeSelected }

    fun setOnItemSelectListener(onSelectListener: OnItemSelectListener) {
        itemSelectListener = onSelectListener
    }

    fun setTimezone(timezone: TimeZone) {
        dayFormat.timeZone = timezone
        timeFormat.timeZone = timezone
    }

    private fun onItemClick(item: DateTab, view: View?) {
        selectItem(item)
    }

    fun interface OnItemSelectListener {

        fun onItemSelected(view: View, date: Calendar?)
    }

    /**
     * The placeholder is written only while the text is empty, so setting it never overwrites a
     * formatted label.
     */
    class DateTab(context: Context) : StateTextView(context) {

        var calendar: Calendar? = null
        val isComplete get() = calendar != null && isTimeSelected

        var isTimeSelected: Boolean = false
        var placeholder: String? = null
            set(value) {
                field = value
                if (text.isNullOrEmpty()) {
                    text = value
                }
            }

        /**
         * Each animation step blends the current color toward the target by ratio. The error state
         * uses its own color only on the selected tab, and an unselected tab in error shows the
         * default color.
         */
        override fun updateTextColor(state: AnimatedStateDrawable.DrawState, ratio: Float) {
            val startValue = currentTextColor
            val endColor = when (state) {
                AnimatedStateDrawable.DrawState.SELECTED -> 0xFF0060FC.toInt()
                AnimatedStateDrawable.DrawState.PRESSED -> 0xFF0060FC.toInt()
                AnimatedStateDrawable.DrawState.ERROR -> {
                    if (isSelected) {
                        0xFFC9311A.toInt()
                    } else 0xFF565757.toInt()
                }
                else -> 0xFF565757.toInt()
            }
            if (startValue != endColor) {
                setTextColor(ColorUtils.blendARGB(startValue, endColor, ratio))
            }
        }
    }
}
