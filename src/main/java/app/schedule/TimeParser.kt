/*
 * Converts a 12-hour clock reading to a TimeOfDay by writing it as text and parsing that with a
 * US-locale pattern. For example, 9, 5, PM becomes "9:5 PM", which is read as 9:05 PM. A parse
 * failure gives null, and the formatter and calendar are single shared instances.
 */
package app.schedule

import app.fields.getTimeOfDay
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

internal object TimeParser {
    private val formatter by lazy {
        SimpleDateFormat("hh:mm a", Locale.US)
    }
    private val calendar = Calendar.getInstance()

    fun parseTime(hour: Int, minute: Int, meridiem: Meridiem): TimeOfDay? {
        val value = "$hour:$minute $meridiem"
        val secondCalendar = calendar;

        val date = parseDate(formatter, value) ?: return null

        secondCalendar.time = date

        return secondCalendar.getTimeOfDay()
    }

    private fun parseDate(dateFormat: SimpleDateFormat, value: String): Date? {
        return runCatching { dateFormat.parse(value) }.getOrNull()
    }

    const val DEFAULT_HOURS = 8

}
