/*
 * Extends the calendar model for a date-and-time picker. The constructor reads hour bounds, a
 * minute step and named selections. getTimeList builds the short-format times offered on a day,
 * and isDateSelectable accepts a day only if it falls in the start/end range and getTimeList
 * returns at least one time.
 */
package com.gardafen.members.sdk.data.calendar

import app.ui.Logger2
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import org.joda.time.DateTime
import org.joda.time.LocalDateTime
import org.joda.time.format.DateTimeFormat
import org.json.JSONException
import org.json.JSONObject

internal class DatePickerCalendarModel(fieldData: JSONObject, timezone: TimeZone) : CalendarDataModel(fieldData, timezone) {
    // Member properties
    val timePickerTitle: String
    /**
     * These stay uninitialized if selections is missing, and reading them then throws. If a later
     * entry lacks a key, the earlier slots keep their values and the rest stay empty strings.
     */
    lateinit var placeholders: Array<String>
    lateinit var nameValues: Array<String>
    private val minHour: Int
    private val maxHour: Int
    private val minuteIncrement: Int

    init {
        timePickerTitle = fieldData.optString("time_picker_title")
        // These bounds apply only on days other than the start and end days. The defaults give a
        // 0:00 to 23:00 window in 15-minute steps.
        minHour = fieldData.optInt("min_hour", 0)
        maxHour = fieldData.optInt("max_hour", 23)
        minuteIncrement = fieldData.optInt("minute_increment", 15)
        try {
            val selections = fieldData.getJSONArray("selections")
            placeholders = Array(selections.length(), { "" })
            nameValues = Array(selections.length(), { "" })
            for (i in 0 until selections.length()) {
                val jsonObject = selections.getJSONObject(i)
                placeholders[i] = jsonObject.getString("placeholder")
                nameValues[i] = jsonObject.getString("name")
            }
        } catch (e: JSONException) {
            Logger2.logError(this, "Selections not found: " + fieldData)
            Logger2.logError(this, e.message)
        }
    }

    /**
     * Each calendar's fields are read in its own timezone, so one instant can fall on different
     * days in two calendars.
     */
    private fun isSameDay(day1: Calendar, day2: Calendar): Boolean {
        return day1.get(Calendar.DAY_OF_YEAR) == day2.get(Calendar.DAY_OF_YEAR) &&
                day1.get(Calendar.YEAR) == day2.get(Calendar.YEAR)
    }

    /**
     * Only the hour and minute come from selectedDay. The short format prints just those two.
     */
    fun getTime(selectedDay: Calendar): String {
        val formatter = DateTimeFormat.shortTime()
        return LocalDateTime()
                .withHourOfDay(selectedDay.get(Calendar.HOUR_OF_DAY))
                .withMinuteOfHour(selectedDay.get(Calendar.MINUTE))
                .toString(formatter)
    }

    /**
     * The window runs from the start time on the start day, otherwise from minHour:00, to the end
     * time on the end day, otherwise to maxHour:00, end included. With 9, 17 and a 15-minute step,
     * a middle day gives 9:00 through 17:00, 33 entries. A start later than the end gives an empty
     * list.
     */
    fun getTimeList(selectedDay: Calendar): List<String> {
        // Establish the range of times that are available for the selected day
        val startTime = if (isSameDay(selectedDay, startDate)) {
            // Handle start day
            LocalDateTime()
                    .withHourOfDay(startDate.get(Calendar.HOUR_OF_DAY))
                    .withMinuteOfHour(startDate.get(Calendar.MINUTE))

        } else {
            LocalDateTime()
                    .withHourOfDay(minHour)
                    .withMinuteOfHour(0)
        }
        val endTime = if (isSameDay(selectedDay, endDate)) {
            // Handle end day
            LocalDateTime()
                    .withHourOfDay(endDate.get(Calendar.HOUR_OF_DAY))
                    .withMinuteOfHour(endDate.get(Calendar.MINUTE))
        } else {
            LocalDateTime()
                    .withHourOfDay(maxHour)
                    .withMinuteOfHour(0)
        }

        // Generate a list of all selectable times in the day
        val times = ArrayList<String>()
        val formatter = DateTimeFormat.shortTime()
        var dt = startTime
        while (dt.isBefore(endTime) || dt.isEqual(endTime)) {
            times.add(dt.toString(formatter))
            dt = dt.plusMinutes(minuteIncrement)
        }
        return times
    }

    /**
     * A date is accepted on the start or end day, or strictly between the two instants. It is then
     * rejected if getTimeList returns no times for it.
     */
    override fun isDateSelectable(date: Date): Boolean {
        var selectable = false

        // Check if the date is inside the start/end date range
        val dt = DateTime(date)
        // Day-of-year is compared together with the year, so only the start and end days match.
        if (dt.dayOfYear == startDate.get(Calendar.DAY_OF_YEAR) && dt.year == startDate.get(Calendar.YEAR) ||
            dt.dayOfYear == endDate.get(Calendar.DAY_OF_YEAR) && dt.year == endDate.get(Calendar.YEAR) ||
            date.after(startDate.time) && date.before(endDate.time)) {
            selectable = true
        }

        // Ensure there are times available for the given day
        val cal = Calendar.getInstance()
        cal.time = date
        val availableTimes = getTimeList(cal).isNotEmpty()
        if (!availableTimes) {
            selectable = false
        }
        return selectable
    }
}
