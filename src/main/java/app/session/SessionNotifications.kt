package app.session

import android.content.Context
import androidx.work.Data
import app.fields.StringFormats
import app.resources.StringIds
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

/**
 * Builds WorkManager input data for session notifications under the keys notification_title,
 * notification_body and logout.
 */
object SessionNotifications {
    private fun buildData(context: Context, body: String?, logout: Boolean): Data {
        return Data.Builder().apply {
            putString("notification_title", getAppName(context))
            // The body may be null when localization gives no text.
            putString("notification_body", body)
            // True only for the session-ended notice. The warning passes false.
            putBoolean("logout", logout)
        }.build()
    }

    @JvmStatic
    fun createLogoutData(context: Context): Data {
        return buildData(context, getSessionEndedMessage(), true)
    }

    @JvmStatic
    fun getAppName(context: Context): String {
        return context.getString(StringIds.app_name)
    }

    /**
     * Returns the localized message "Your session ended"
     */
    @JvmStatic
    fun getSessionEndedMessage() = StringFormats.localize("Your session ended")

    /**
     * Returns the localized message "Your %s session will end at %s"
     * the first %s is the app name, and the second %s is the current time plus one minute (when the session ends)
     */
    @JvmStatic
    fun getSessionEndMessage(context: Context): String? {
        // The message shows the end time as the current time plus one minute on a 12-hour clock.
        // For example, at 14:05 it shows "2:06 PM".
        val time = DateTime(System.currentTimeMillis()).plusMinutes(1).toString(DateTimeFormat.forPattern("h:mm a"))
        val appName = context.getString(StringIds.app_name)

        // Null when localization gives no text. The body is then stored as null.
        return StringFormats.localize("Your %s session will end at %s")
            ?.replace("%1\$@", appName)
            ?.replace("%2\$@", time)
    }

    @JvmStatic
    fun createSessionEndData(context: Context): Data {
        return buildData(context, getSessionEndMessage(context), false)
    }
}
