package app.ui

import app.screens.VideoVisitListener
import java.util.Calendar
import java.util.TimeZone

/** Time zone and day helpers for appointment calendars. */
object AppointmentTimeSlots {
    /** The zone named by the screen's "time_zone" data, else the device's. */
    @JvmStatic
    fun getTimeZone(controller: VideoVisitListener?): TimeZone =
        (SdkUtils.getScreenDataValue(controller?.screen, "time_zone") as? String)?.takeIf { it.isNotBlank() }?.let { TimeZone.getTimeZone(it) }
            ?: TimeZone.getDefault()

    /** Today at midnight in [timeZone]. */
    @JvmStatic
    fun startOfDay(timeZone: TimeZone): Calendar = Calendar.getInstance(timeZone).apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    /** ISO offsets in the form SimpleDateFormat's Z reads: "+05:00" becomes "+0500", "Z" becomes "+0000". */
    @JvmStatic
    fun stripTimezoneColon(date: String): String =
        date.replace(Regex("Z$"), "+0000").replace(Regex("([+-]\\d{2}):(\\d{2})$"), "$1$2")
}
