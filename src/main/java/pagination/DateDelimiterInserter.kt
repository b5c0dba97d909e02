/*
 * Keeps day-separator labels in a chat container in step with its chat items. A single pass over
 * the children compares each item's parsed, midnight-truncated timestamp with the date stored on
 * the last label. It inserts a label before the first item of a new day, adjusting the loop index
 * whenever a view is added or removed. Labels are fields of type dateDelimiter, and
 * removeDelimiters drops such fields from a screen model.
 */
package pagination

import android.view.ViewGroup
import app.fields.StringFormats
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.Screen
import com.gardafen.members.sdk.views.chat.CenteredChatLabelView
import com.gardafen.members.sdk.views.chat.ChatItemView
import com.gardafen.members.sdk.views.form.text.label.FormTextLabelTextView
import java.util.Locale
import app.screens2.BaseScreen
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import app.ui.AppUtils
import app.ui.DateFormatter
import app.ui.isBeforeDay
import app.ui.isSameDay
import app.ui.isToday
import app.ui.isWithinThisWeek
import app.ui.isYesterday

object DateDelimiterInserter {

    /**
     * Tried first on every timestamp; parseTimestamp falls back to another parser when this
     * pattern fails.
     */
    private val formatter: DateTimeFormatter = DateTimeFormat.forPattern("YYYY-MM-dd'T'HH:mm:ssZ")

    fun insertDelimiters(vc: BaseScreen, containerView: ViewGroup) {
        // Last label seen or inserted; the dateTime entry on its field is the day that later items
        // are compared against.
        var prevMessage: FormTextLabelTextView? = null
        // True right after a label and false after a chat item, so a label directly following
        // another label can be removed; null until either kind is met.
        var firstMessageInGroup: Boolean? = null
        var i = 0

        // childCount is reread on every pass because views are added and removed during the walk.
        while (i < containerView.childCount) {
            val child = containerView.getChildAt(i)
            when (child) {
                is ChatItemView -> {
                    val dateString = child.chatMessage.data.timestamp
                    // Truncated to midnight so that day comparisons and the date stored on a new
                    // label ignore the time of day.
                    val messageDate = dateString?.let { parseTimestamp(it) }?.withTimeAtStartOfDay()
                    val prevMessageDate = (prevMessage?.field?.data?.get("dateTime") as? DateTime)

                    // Example: with children [Label(Mon), Item(Mon), Item(Tue)], at Item(Tue) with
                    // i=2 the Monday label is removed and i drops to 1. A Tuesday label is then
                    // inserted at 1 and i moves to 2, so the loop continues past Item(Tue).
                    if (messageDate != null && prevMessageDate != null && prevMessageDate.isBeforeDay(messageDate)) {
                        containerView.removeView(prevMessage)
                        // Removing an earlier view shifts the current item down by one index.
                        i--
                    }

                    if (messageDate != null && (prevMessageDate == null || !prevMessageDate.isSameDay(messageDate))) {
                        prevMessage = insertDelimiter(messageDate, vc, containerView, i)
                        // Steps over the inserted label so that the loop's own increment moves
                        // past the current item.
                        i++
                    }
                    firstMessageInGroup = false
                }

                is CenteredChatLabelView -> {
                    if (prevMessage != null) {
                        val childDate = (child.field?.data?.get("dateTime") as? DateTime)
                        val prevDate = (prevMessage.field?.data?.get("dateTime") as? DateTime)

                        // Because && binds tighter than ||, the label is removed when it repeats
                        // the previous label's day or when no chat item came between the two
                        // labels.
                        if (childDate != null && prevDate != null && prevDate.isSameDay(childDate) || firstMessageInGroup == true) {
                            // The decrement cancels the loop increment, so the view that slides
                            // into this index is checked next.
                            containerView.removeViewAt(i)
                            i--
                        }
                    }
                    prevMessage = child
                    firstMessageInGroup = true
                }
            }
            i++
        }
    }

    private fun parseTimestamp(dateString: String): DateTime? {
        return try {
            // Any exception, not only a malformed string, sends the string to the fallback parser.
            formatter.parseDateTime(dateString)
        } catch (e: Exception) {
            AppUtils.parsePlusRawDateNoUtc(dateString)
        }
    }


    private fun insertDelimiter(messageDate: DateTime, vc: BaseScreen, containerView: ViewGroup, i: Int): CenteredChatLabelView? {
        val delimiter = createDelimiter(messageDate)
        return if (vc.insertField(containerView, i, delimiter)) {
            // The inserted view is read back from index i and is returned only if it is a
            // CenteredChatLabelView.
            val delimiterView = containerView.getChildAt(i)
            if (delimiterView is CenteredChatLabelView) delimiterView else null
        } else {
            null
        }
    }

    private fun createDelimiter(time: DateTime): Field {
        val title = formatLabel(time).uppercase()
        return Field().apply {
            this.title = title
            this.type = "dateDelimiter"
            this.name = title
            // insertDelimiters reads this value back when comparing days.
            data["dateTime"] = time
        }
    }

    private fun formatLabel(time: DateTime): String {
        return when {
            // A missing translation yields an empty label. Weekdays within this week use the
            // default locale, and older dates go through DateFormatter.
            time.isToday() -> StringFormats.localize("TODAY") ?: ""
            time.isYesterday() -> StringFormats.localize("YESTERDAY") ?: ""
            time.isWithinThisWeek() -> time.dayOfWeek().getAsText(Locale.getDefault())
            else -> DateFormatter.formatDate(time)
        }
    }

    /**
     * Matches the fields that createDelimiter produced by their dateDelimiter type.
     */
    fun removeDelimiters(screen: Screen) {
        screen.fields.removeAll {
            it.type == "dateDelimiter"
        }
    }
}
