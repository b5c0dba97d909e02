/*
 * Binds a calendar picker, a grid of time slots and a header of selection items into one form
 * field that collects one date and time per model placeholder. Picking an item in the header or a
 * date in the calendar reloads the slots for that day. Clicking a time stores it under the
 * header's selected index, updates that header item and moves on to the next item. The per-index
 * map of chosen times lets the grid restore a time when the user returns to an earlier item.
 * Values go out and come back in as a map from the model's nameValues keys to UTC timestamp
 * strings, using the same pattern in getFieldValue and setFieldValue.
 */
package com.gardafen.members.sdk.views.calendar

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.squareup.timessquare.CalendarPickerView
import com.gardafen.members.sdk.MainActivity2
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.calendar.DatePickerCalendarModel
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.TimeZone
import org.json.JSONObject
import res.LayoutIds
import res.ResourceIds
import app.screens.VideoVisitListener
import app.fields.localized
import app.form2.FieldRenderer
import app.ui.AppointmentTimeSlots
import app.ui.Logger2

internal class DatePickerFieldView(
    activityBase: MainActivity2,
    field: Field,
    baseViewController: VideoVisitListener
) : CalendarFieldView<DatePickerCalendarModel>(activityBase, field, baseViewController) {

    /**
     * Written only through setErrorStatus; isValid reports its inverse.
     */
    private var errorShown = false

    /**
     * Short locale time format; init sets its zone to the model's, so grid strings are parsed in
     * that zone.
     */
    private val timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT)

    private val selectionHeader: SelectionHeader

    /**
     * Time string chosen for each header index; a null entry means a date was picked for that
     * index but no time yet.
     */
    private val selectedTimes: HashMap<Int, String?> = HashMap()

    init {
        // Called first so that the view lookups below run after binding.
        bindViews(activityBase)
        timeFormat.timeZone = calendarDataModel.timezone

        selectionHeader = findViewById<SelectionHeader>(ResourceIds.selection_header).apply {
            // Hidden when the model has at most one placeholder, since there is then only one item
            // to fill.
            visibility = if (calendarDataModel.placeholders.size <= 1) View.GONE else View.VISIBLE
            setSelections(calendarDataModel.placeholders)
            setTimezone(calendarDataModel.timezone)
        }
        // Switching header items clears any error, then either moves the calendar and grid to the
        // item or, for a null item, resets them.
        selectionHeader?.setOnItemSelectListener { v, item ->

            setErrorStatus(false)

            if(item != null) {
                calendarPickerView?.selectDate(item.time, false)
                updateTimeSlots(item)

                // Restores the time stored for this index, or clears the grid when none was
                // stored.
                selectedTimes[selectionHeader.selectedDateIndex]?.also {
                    timeSelectionGrid?.selectValue(it)
                } ?: timeSelectionGrid?.clearSelection()

                updateHeader()
            }
            else {
                // A null item resets the calendar to the model's full start-to-end range and hides
                // the grid.
                calendarPickerView?.initCalendar(activityBase, field, calendarDataModel.startDate.time, calendarDataModel.endDate.time, targetTimeZone)
                hideTimeSelection()
            }
        }
        calendarPickerView?.setOnDateSelectedListener(object : CalendarPickerView.OnDateSelectedListener {
            override fun onDateSelected(date: Date) {
                // Remove stored selected time
                selectedTimes[selectionHeader.selectedDateIndex] = null

                // The picked date is placed in a Calendar in the target zone, so the slots are
                // computed for that zone's day.
                val selectedTime = AppointmentTimeSlots.startOfDay(targetTimeZone)
                selectedTime.time = date

                timeSelectionGrid?.clearSelection()
                setErrorStatus(false)
                updateTimeSlots(selectedTime)
                updateHeader()

            }

            override fun onDateUnselected(date: Date) {}
        })

        // Clicks record the time; the validation listener lets the grid ask whether a slot matches
        // one of the header's calendars.
        timeSelectionGrid?.setOnTimeClickListener(::onTimeClicked)
        timeSelectionGrid?.setItemValidationListener(::validateTime)
    }

    /**
     * Any parse failure yields null instead of throwing. The result keeps the parsed hour and
     * minute, and callers read only those.
     */
    private fun parseTime(time: String): Calendar? {
        return runCatching {
            timeFormat.parse(time)
        }.getOrNull()?.let {
            val result = AppointmentTimeSlots.startOfDay(targetTimeZone)
            result.time = it
            result
        }
    }

    /**
     * The time is stored under the current index before selectNext changes that index, so the
     * order of these calls matters.
     */
    private fun onTimeClicked(time: String) {
        selectedTimes[selectionHeader.selectedDateIndex] = time
        setErrorStatus(false)
        updateHeader()
        selectionHeader.selectNext()
    }

    /**
     * Copies the calendar's date and the grid's time, if any, into the header's selected item;
     * returns early when no date is picked.
     */
    private fun updateHeader() {
        val selectedDate = calendarPickerView?.selectedDate ?: return
        val selectedTime = timeSelectionGrid?.getSelectedValue()
        val date = AppointmentTimeSlots.startOfDay(targetTimeZone)
        date.time = selectedDate

        selectionHeader.updateSelectedItem(date, selectedTime?.let { parseTime(it) })
    }

    /**
     * Shows visit times for the day, animates only if the grid is already visible, loads that
     * day's time list, and reveals the grid if it was gone.
     */
    private fun updateTimeSlots(calendar: Calendar) {
        timeSelectionGrid?.let {
            showVisitTimesFor(calendar.time)

            // Animate changes
            if (it.visibility == View.VISIBLE) {
                animateChanges()
            }

            // Setup time list
            val times: List<String> = calendarDataModel.getTimeList(calendar)

            if (SdkCore.enabled) {
                it.setAccessibilityId("_Time_Slot")
            }

            it.setSelections(times)

            if (it.visibility == View.GONE) {
                showTimeSelection()
            }
        }
    }

    /**
     * Joins the picked day with the slot's hour and minute: a slot parsed as 14:30 gives the
     * picked day at 14:30, which is then looked up in the header. Returns true when no date is
     * picked or the string does not parse.
     */
    private fun validateTime(time: String): Boolean {
        val date = AppointmentTimeSlots.startOfDay(targetTimeZone)
        val selectedDate = calendarPickerView?.selectedDate ?: return true
        val cell = parseTime(time) ?: return true

        date.time = selectedDate
        date.set(Calendar.HOUR_OF_DAY, cell.get(Calendar.HOUR_OF_DAY))
        date.set(Calendar.MINUTE, cell.get(Calendar.MINUTE))

        return selectionHeader.containsCalendar(date)
    }

    /**
     * No picked date falls back to the parent's title, and a single item gives the generic title.
     * Otherwise the current item, if incomplete, or else the last invalid one supplies a
     * placeholder prefix.
     */
    override val errorTitle: String get() {
        if (calendarPickerView?.selectedDate == null) {
            return super.errorTitle
        }
        if (selectionHeader.selectionItems.size == 1) {
            return "Visit time".localized()
        }
        // Selected item if incomplete, else the last invalid one
        val item = selectionHeader.selectedItem.takeIf { !it.isComplete }
            ?: selectionHeader.getLastInvalidItem()

        // An empty placeholder becomes null and then an empty string, so no prefix is added.
        val title: String = item?.placeholder?.ifEmpty { null } ?: ""
        val builder = StringBuilder()

        // Prefix with the item's placeholder if present
        if (!title.isNullOrEmpty()) {
            builder.append(title)
                .append(" ")
        }

        builder.append("visit time".localized())

        return builder.toString()
    }

    /**
     * Checks run in order: no date, then no slot in the grid, then any header item without a time;
     * null means there is no message.
     */
    override fun getFieldErrorMessage(): String? {
        if (calendarPickerView?.selectedDate == null) {
            return "Please pick a date.".localized()
        }
        return when {
            timeSelectionGrid?.let { !it.hasSelection() } == true -> {
                "You must select at least one time slot before you can continue.".localized()
            }
            selectionHeader.selectionItems.any { !it.isTimeSelected } -> {
                "calendar_error_select_all".localized()
            }
            else -> null
        }
    }

    /**
     * Returns the inverse of the flag set by setErrorStatus, so it is false while an error is shown.
     */
    override fun isValid(): Boolean {
        return !errorShown
    }

    /**
     * A field that is not required never reports a missing time.
     */
    override fun isTimeMissing(required: Boolean): Boolean {
        if (!required)
            return false

        return timeMissing()

    }
    private fun timeMissing() : Boolean {
        return if (!selectionHeader.allItemsComplete()) {
            timeSelectionGrid?.let {
                !it.hasSelection()
            } ?: false
        }
        else {
            true
        }
    }

    /**
     * Index i of getCalendars pairs with key i of nameValues; each calendar is formatted in UTC
     * with a literal Z, and a null calendar gives a null value.
     */
    override fun getFieldValue(): Any {
        val apiDf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }

        val calendars = selectionHeader.getCalendars()
        val values = HashMap<String, String?>()
        calendars.forEachIndexed { index, cal ->
            values[calendarDataModel.nameValues[index]] = cal?.let {
                apiDf.format(it.time)
            }
        }
        return values
    }

    /**
     * Collects the distinct map values, so equal times, or several nulls, count once.
     */
    private fun getTimesHashSet(): HashSet<Any?> {
        return HashSet((getFieldValue() as Map<*, *>).values)
    }

    override fun isEnabled(): Boolean {
        // Three complete items where two share a time give a set of size 2, so the field is not
        // enabled.
        return selectionHeader.allItemsComplete() && getTimesHashSet().size == selectionHeader.selectionItemsSize
    }

    /**
     * Keeps the local flag, the header and the parent in step.
     */
    override fun setErrorStatus(status: Boolean) {
        errorShown = status
        selectionHeader.setErrorStatus(status)
        super.setErrorStatus(status)
    }

    /**
     * Walks nameValues in order and calls selectNext once per key, so each key lines up with its
     * header item. Missing, literal "null" or unparsable values only advance the header. After the
     * loop the header moves to its first invalid item.
     */
    override fun setFieldValue(value: Any?) {
        if (value is Map<*, *>) {
            val apiDf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }

            calendarDataModel.nameValues.forEachIndexed { index, key ->
                val strValue = value[key] as String?
                if (strValue != null && strValue != "null") {
                    val date = try {
                        apiDf.parse(strValue)
                    }
                    catch (e: ParseException) {
                        Logger2.logError(this, "Failed to parse time: $strValue")
                        selectionHeader.selectNext()
                        return@forEachIndexed
                    }
                    // Each parsed value takes the same path as a user pick: select the date, load
                    // the slots, select the time, update the header, then store the time for this
                    // index.
                    val content = Calendar.getInstance(targetTimeZone)
                    content.time = date
                    calendarPickerView?.selectDate(content.time)
                    updateTimeSlots(content)

                    timeSelectionGrid?.selectValue(calendarDataModel.getTime(content))
                    updateHeader()
                    selectionHeader.selectNext()
                    selectedTimes[index] = calendarDataModel.getTime(content)
                }
                else {
                    selectionHeader.selectNext()
                }
            }

            selectionHeader.selectFirstInvalid()
        }
    }

    override fun createCalendarDataModel(fieldDataJ: JSONObject, timeZone: TimeZone) = DatePickerCalendarModel(fieldDataJ, timeZone)

    override val layout: Int get() = LayoutIds.date_picker_field

    companion object {
        private var calendarTag = "formCalendarPicker"

        /**
         * Inserts the new view at position in root and applies field margins only when root is a
         * ConstraintLayout; it returns true in every case.
         */
        fun create(context: MainActivity2, root: ViewGroup, field: Field, position: Int, controllerActions: VideoVisitListener): Boolean {
            val view = DatePickerFieldView(context, field, controllerActions)
            FieldRenderer.addViewAt(view, root, position)

            if (root is ConstraintLayout) {
                FieldRenderer.applyFieldMargins(context, field)
            }
            return true
        }

        val viewTag get() = calendarTag
    }
}
