package app.ui

import com.gardafen.members.sdk.SdkCore
import java.util.Locale
import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.Hours
import org.joda.time.Minutes
import org.joda.time.format.DateTimeFormat

/**
 * Date/time formatting helpers, keyed off the current locale and the Canada app context.
 */
object DateFormatter {

    /** A relative ("5 minutes ago", "Yesterday", a weekday, or a date) label for [dateString]. */
    @JvmStatic
    fun formatRelative(dateString: String): String =
        relativeText(AppUtils.parsePlusRawDateNoUtc(dateString), DateTime.now())

    /**
     * A null date yields an empty label rather than a relative one.
     */
    private fun relativeText(date: DateTime?, now: DateTime): String {
        if (date == null) return ""
        // Days counts whole 24-hour spans, so a date 23 hours earlier on the previous calendar day
        // still counts as 0 days.
        val days = Days.daysBetween(date, now).days
        return when {
            days == 0 -> {
                val minutes = Minutes.minutesBetween(date, now).minutes
                when {
                    minutes == 0 -> SdkCore.config.localize("Just now")
                    // The range includes 60, so exactly one hour reads "60 minutes ago" instead of
                    // an hours label.
                    minutes in 1..60 -> SdkCore.config.localize("%s minutes ago", minutes)
                    else -> SdkCore.config.localize("%s hours ago", Hours.hoursBetween(date, now).hours)
                }
            }
            days == 1 -> SdkCore.config.localize("Yesterday")
            // Dates two to seven days back show a weekday only when they fall in the same week as
            // now. Otherwise they fall back to an absolute date.
            days in 2..7 -> if (date.isSameWeek(now)) {
                SdkCore.config.localize(date.dayOfWeek().asText)
            } else {
                formatDate(date)
            }
            else -> formatDate(date)
        }
    }

    /** An absolute date label for [dateTime] ("MM/dd/yy", or "d MMMM yyyy" for French in the Canada app). */
    @JvmStatic
    fun formatDate(dateTime: DateTime): String =
        dateTime.toString(if (AppUtils.isCanadaApp(SdkCore.appContext) && isFrenchLocale()) "d MMMM yyyy" else "MM/dd/yy")

    /** Parses [dateString] (or now, when blank) and formats it as a time label; null if unparseable. */
    @JvmStatic
    fun parseAndFormatDate(dateString: String?, pattern: String?): String? {
        // A null or empty input formats the current time instead of returning null.
        val date: DateTime? = if (dateString == null || dateString.isEmpty()) {
            DateTime.now()
        } else {
            try {
                DateTimeFormat.forPattern(pattern).parseDateTime(dateString)
            } catch (e: Exception) {
                // If the given pattern fails or is null, a second parser is tried, and its result
                // may still be null.
                AppUtils.parsePlusRawDateNoUtc(dateString)
            }
        }
        return date?.let { formatTime(it) }
    }

    /** A time-of-day label for [dateTime] ("hh:mm a", or "H 'h' mm" for French in the Canada app). */
    @JvmStatic
    fun formatTime(dateTime: DateTime): String =
        dateTime.toString(if (AppUtils.isCanadaApp(SdkCore.appContext) && isFrenchLocale()) "H 'h' mm" else "hh:mm a")

    private fun isFrenchLocale(): Boolean {
        return Locale.getDefault().language == "fr"
    }
}
