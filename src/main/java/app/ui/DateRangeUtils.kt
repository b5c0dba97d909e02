/*
 * Extensions on Joda-Time's DateTime that compare by calendar day or by week; each side is first
 * cut to the start of its day, so the time of day never affects the result.
 */
package app.ui

import org.joda.time.DateTime
import org.joda.time.Days

fun DateTime.isToday(): Boolean {
    val now = DateTime.now()
    return this.daysDifference(now) == Days.ZERO
}

fun DateTime.isYesterday(): Boolean {
    val now = DateTime.now()
    // True when now falls exactly one whole day after this.
    return this.daysDifference(now).days == 1
}

fun DateTime.isWithinThisWeek(): Boolean {
    val now = DateTime.now()
    return this.isSameWeek(now)
}

fun DateTime.isSameDay(dateTime: DateTime) = daysDifference(dateTime) == Days.ZERO

fun DateTime.isSameWeek(dateTime: DateTime): Boolean {
    val thisWeek = withTimeAtStartOfDay().weekOfWeekyear
    val otherWeek = dateTime.withTimeAtStartOfDay().weekOfWeekyear
    val sameWeek = thisWeek - otherWeek == 0
    // check week-based year, weekOfWeekyear alone repeats every year
    return weekyear == dateTime.weekyear && sameWeek
}

/**
 * The count is negative when dateTime's day comes before this one's day.
 */
fun DateTime.isBeforeDay(dateTime: DateTime) = daysDifference(dateTime).days < 0

/**
 * Counts whole days between the two midnights, so 23:59 and 00:01 on the next day give 1.
 */
private fun DateTime.daysDifference(dateTime: DateTime): Days {
    return Days.daysBetween(
        withTimeAtStartOfDay(),
        dateTime.withTimeAtStartOfDay()
    )
}
