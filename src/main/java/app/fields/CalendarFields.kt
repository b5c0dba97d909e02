package app.fields

import app.schedule.TimeOfDay
import java.util.Calendar

fun clearTime(calendar: Calendar) {
    calendar[Calendar.HOUR_OF_DAY] = 0
    calendar[Calendar.MINUTE] = 0
    calendar[Calendar.SECOND] = 0
    calendar[Calendar.MILLISECOND] = 0
}

fun setTimeOfDay(calendar: Calendar, time: TimeOfDay) {
    clearTime(calendar)
    calendar[Calendar.HOUR_OF_DAY] = time.hour
    calendar[Calendar.MINUTE] = time.minute
}

fun setToNow(calendar: Calendar) {
    calendar.timeInMillis = System.currentTimeMillis()
}

/** Rounds [field] up to the next multiple of [step] and clears the smaller fields of a minute. */
fun alignField(calendar: Calendar, field: Int, step: Int) {
    calendar[Calendar.SECOND] = 0
    calendar[Calendar.MILLISECOND] = 0
    val value = calendar[field]
    calendar[field] = (value + step - 1) / step * step
}

fun Calendar.getTimeOfDay(): TimeOfDay = TimeOfDay(this[Calendar.HOUR_OF_DAY], this[Calendar.MINUTE])
