/*
 * Parses the start_date and end_date fields into Calendars shown in the given timezone, and by
 * default lets every date be selected. Subclasses read startDate, endDate and iso8601Format, and
 * override isDateSelectable. Property order creates the format before init calls parseDate.
 */
package com.gardafen.members.sdk.data.calendar

import app.ui.Logger2
import app.ui.AppointmentTimeSlots
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import org.json.JSONObject

internal open class CalendarDataModel(fieldData: JSONObject, timezone: TimeZone) {
    // Member properties
    val startDate: Calendar
    val endDate: Calendar
    val timezone: TimeZone

    /**
     * The trailing Z means the parsed instant takes its offset from the string itself.
     */
    val iso8601Format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")

    init {
        this.timezone = timezone
        startDate = parseDate(fieldData.optString("start_date"), false)
        endDate = parseDate(fieldData.optString("end_date"), true)

        // Set Calendar timezones
        iso8601Format.timeZone = TimeZone.getTimeZone("UTC")
        // Changing the zone keeps each instant but makes its hour, minute and day fields read in
        // the given timezone, which the subclasses compare.
        startDate.timeZone = timezone
        endDate.timeZone = timezone
    }

    /**
     * A missing key gives a blank string, which leaves the calendar at now. On a parse failure the
     * start also stays at now, but the end moves one week ahead: an unparsable end read on Monday
     * lands on next Monday.
     */
    private fun parseDate(dateString: String?, isEnd: Boolean): Calendar {
        val calendar = Calendar.getInstance()
        if (dateString == null || dateString.isBlank()) {
            // A missing date leaves the calendar at the current time.
        } else {
            val strippedDateString = AppointmentTimeSlots.stripTimezoneColon(dateString)
            try {
                calendar.time = iso8601Format.parse(strippedDateString)!!
            } catch (e: ParseException) {
                Logger2.logError(this, "Failed to parse calendar date: " + strippedDateString)
                if (isEnd) {
                    // Default end date is set to 1-week in the future.
                    calendar.add(Calendar.WEEK_OF_YEAR, 1)
                }
            }
        }
        return calendar
    }

    open fun isDateSelectable(date: Date): Boolean {
        // Every date is selectable by default.
        return true
    }
}
