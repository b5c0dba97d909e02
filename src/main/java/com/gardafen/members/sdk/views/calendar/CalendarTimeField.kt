/*
 * Combines a date picker and a time-slot grid into one form field whose value is a single ISO 8601
 * timestamp. Picking a date loads that day's slots from the TimeSlotCalendarModel into the grid,
 * and getFieldValue merges the chosen date and slot into one instant in the target time zone. A
 * stored value goes the other way: setFieldValue only holds the string, and a one-shot layout
 * listener on the grid later parses it as UTC and selects both the date and the matching slot.
 */
package com.gardafen.members.sdk.views.calendar

import res.LayoutIds

import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import com.squareup.timessquare.CalendarPickerView

import app.fields.localized

import app.form2.FieldRenderer

import app.screens.VideoVisitListener

import app.ui.AppointmentTimeSlots

import com.gardafen.members.sdk.MainActivity2
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.calendar.TimeSlotCalendarModel

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

import org.joda.time.DateTime
import org.json.JSONObject

internal class CalendarTimeField(activityBase: MainActivity2, field: Field, baseViewController: VideoVisitListener) : CalendarFieldView<TimeSlotCalendarModel>(activityBase, field, baseViewController) {
    /**
     * Pending value from setFieldValue, kept until the grid's first layout change applies it and
     * then cleared back to null.
     */
    private var selectedTime: String? = null

    companion object CalendarFieldFactory {

        var formKey = "formCalendarPickerSlots"
            private set

        /**
         * Builds the field and inserts it into root at viewId. Margins are applied only when root
         * is a ConstraintLayout, and the method returns true in every case.
         */
        fun create(context: MainActivity2, root: ViewGroup,
                        field: Field, viewId: Int, controllerActions: VideoVisitListener): Boolean {

            val view = CalendarTimeField(context, field, controllerActions)
            FieldRenderer.addViewAt(view, root, viewId)

            if (root is ConstraintLayout)
                FieldRenderer.applyFieldMargins(context, field)
            return true
        }

    }

    /**
     * Shared by the date listener and setValue. It clears any error, then replaces the grid's
     * slots with the model's times for the given day. The grid is shown even when the model has no
     * times for that day.
     */
    private fun refreshTimeSlots(date: Date) {
        showVisitTimesFor(date)
        setErrorStatus(false)
        animateChanges()
        (calendarDataModel as TimeSlotCalendarModel).getTimesForDay(date)?.let {
            if(SdkCore.enabled) {
                timeSelectionGrid?.setAccessibilityId("_Time_Slot")
            }
            timeSelectionGrid?.setSelections(it)
        }
        timeSelectionGrid?.visibility = View.VISIBLE
        // Any tap on a slot clears the error state that a failed validation may have shown.
        timeSelectionGrid?.setOnTimeClickListener { setErrorStatus(false) }
    }

    init {
        bindViews(activityBase)

        calendarPickerView?.setOnDateSelectedListener(object : CalendarPickerView.OnDateSelectedListener {
            override fun onDateSelected(date: Date) {
                refreshTimeSlots(date)
            }

            override fun onDateUnselected(date: Date) {
            }
        })

        // The listener removes itself on its first call, so a pending value is applied at most
        // once. The grid must already be laid out before its slots can be selected.
        timeSelectionGrid?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(view: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                timeSelectionGrid?.removeOnLayoutChangeListener(this)
                selectedTime?.let {
                    setValue(it)
                    selectedTime = null
                }
            }
        })
    }

    /**
     * Valid only when getFieldValue can build a full timestamp, which needs both a date and a
     * parsable slot.
     */
    override fun isValid() = (getFieldValue() != null)

    override fun createCalendarDataModel(fieldDataJ: JSONObject, timeZone: TimeZone): TimeSlotCalendarModel {
        return TimeSlotCalendarModel(fieldDataJ, timeZone)
    }

    override val layout get() = LayoutIds.calendarTimeField
    /**
     * The generic title stays in use until a date is picked, and the visit-time title shows after
     * that, matching the message chosen below.
     */
    override val errorTitle get() = if (calendarPickerView?.selectedDate == null) { super.errorTitle } else { "Visit time".localized() }
    override fun getFieldErrorMessage() = if (calendarPickerView?.selectedDate == null){
        "Please pick a date.".localized()
    } else {
        "You must select at least one time slot before you can continue.".localized()
    }

    /**
     * Returns null unless a date is selected and the grid yields a slot string. The date comes
     * from the picker and the hour and minute come from the slot, and the two are joined on a
     * calendar in targetTimeZone.
     */
    override fun getFieldValue(): Any? {
        val date = calendarPickerView?.selectedDate
        if (date != null && (timeSelectionGrid == null || timeSelectionGrid!!.hasSelection())) {
            val time = timeSelectionGrid?.getSelectedValue()
            if (time != null) {
                val selectedDate = DateTime(calendarPickerView?.selectedDate)
                val timeCalendar = Calendar.getInstance(targetTimeZone)
                // A slot string that timeFormat cannot turn into a Date makes the whole value null
                // instead of throwing.
                val timeDate = (calendarDataModel as TimeSlotCalendarModel).timeFormat.parse(time) ?: return null
                timeCalendar.time = timeDate
                val calendar = AppointmentTimeSlots.startOfDay(targetTimeZone)
                // Joda months are 1-based while Calendar months are 0-based, so monthOfYear 3
                // becomes Calendar.MONTH 2.
                calendar.set(Calendar.MONTH, selectedDate.monthOfYear - 1)
                calendar.set(Calendar.DAY_OF_MONTH, selectedDate.dayOfMonth)
                calendar.set(Calendar.YEAR, selectedDate.year)
                // Only hour and minute are copied from the parsed slot. A slot parsed as 14:30
                // sets HOUR_OF_DAY 14 and MINUTE 30 on the selected day.
                calendar.set(Calendar.HOUR_OF_DAY, timeCalendar[Calendar.HOUR_OF_DAY])
                calendar.set(Calendar.MINUTE, timeCalendar[Calendar.MINUTE])
                return (calendarDataModel as TimeSlotCalendarModel).iso8601Format.format(calendar.time)
            }
        }

        return null
    }

    /**
     * Null, non-string and empty values are ignored, leaving any earlier pending value in place.
     */
    override fun setFieldValue(value: Any?) {
        if (value is String && value.isNotEmpty()) {
            //Delay setting the value until after the view has been layed out.
            selectedTime = value
        }
    }

    // Parses the stored UTC timestamp and selects its date and time slot.
    private fun setValue(selectedDate: String) {
        // Cloned so that forcing UTC here does not change the time zone of the model's shared
        // iso8601Format, which getFieldValue uses.
        val originalIsoFormat = (calendarDataModel as TimeSlotCalendarModel).iso8601Format.clone() as SimpleDateFormat
        originalIsoFormat.timeZone = TimeZone.getTimeZone("UTC")
        val isoDate = originalIsoFormat.parse(selectedDate)
        val time = (calendarDataModel as TimeSlotCalendarModel).timeFormat.format(isoDate)
        calendarPickerView?.selectDate(isoDate)
        // The grid is refilled for the day before selectValue runs, because refreshTimeSlots
        // replaces the grid's slot list.
        refreshTimeSlots(isoDate)
        timeSelectionGrid?.selectValue(time)
    }
}
