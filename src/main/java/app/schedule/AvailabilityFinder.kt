/*
 * Turns a requested TimeSlot into one that can be booked, clamped to the daily window between
 * startHour and endHour. The window's bounding calendars are built once, at construction. nextSlot
 * rewrites base and soonestAvailable on each call, so those two are shared state between calls.
 * For TODAY the soonest moment is now plus the lead time, and a window that has already passed
 * moves the slot to TOMORROW.
 */
package app.schedule

import app.fields.alignField
import app.fields.clearTime
import app.fields.getTimeOfDay
import app.fields.setTimeOfDay
import app.fields.setToNow
import java.util.Calendar
import java.util.Calendar.HOUR_OF_DAY
import java.util.Calendar.MILLISECOND
import java.util.Calendar.MINUTE
import java.util.TimeZone
import kotlin.math.roundToInt

class AvailabilityFinder(
    startHour: Int,
    endHour: Int,
    timeZoneId: String,
    private val slotMinutes: Int,
    var leadSeconds: Float
) {
    /**
     * Declared before earliest, latest and base because calendarAt reads it while they initialize.
     * A failed lookup leaves null, and the calendars keep their default zone.
     */
    private val timeZone: TimeZone? = runCatching { TimeZone.getTimeZone(timeZoneId) }.getOrNull()
    /**
     * Example: leadSeconds 3600, FormDatePicker's default schedule delay, gives 3600000, one hour.
     */
    private val leadMillis = (leadSeconds * 1000L).roundToInt()

    init {
        TimeOfDay.checkHour(startHour)
        TimeOfDay.checkHour(endHour)
    }

    private fun calendarAt(hour: Int? = null): Calendar =
        Calendar.getInstance()
            .also {
                clearTime(it);
                if (timeZone != null) {
                    it.timeZone = timeZone
                }
                if (hour != null) {
                    it[HOUR_OF_DAY] = hour
                }
            }

    private val earliest = calendarAt(startHour)
    private val latest = calendarAt(endHour)

    private val base = calendarAt();

    private val soonestAvailable = Calendar.getInstance();

    fun nextSlot(toSlot: TimeSlot): TimeSlot {
        setTimeOfDay(base, toSlot.slotTime)
        alignField(base, MINUTE, slotMinutes)

        return when (toSlot.slotDay) {
            Day.TODAY -> {
                setToNow(soonestAvailable)
                soonestAvailable.add(MILLISECOND, leadMillis)
                alignField(soonestAvailable, MINUTE, slotMinutes)

                val fromCalendar = soonestAvailable.coerceAtLeast(earliest)

                when {
                    fromCalendar <= latest -> {
                        val coerced = base.coerceIn(fromCalendar, latest)
                        Day.TODAY.of(coerced.getTimeOfDay())
                    }

                    else -> Day.TOMORROW.of(earliest.getTimeOfDay())
                }
            }

            Day.TOMORROW -> {
                // coerceIn needs earliest to be no later than latest, so a startHour above endHour
                // makes this throw IllegalArgumentException.
                val coerced = base.coerceIn(earliest, latest);
                Day.TOMORROW.of(coerced.getTimeOfDay())
            }
        }
    }
}
