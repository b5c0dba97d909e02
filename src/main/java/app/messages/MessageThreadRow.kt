/*
 * Builds the spoken text for a message-thread row from its TableRowData. The title gives a message
 * preview and a thread count, the description gives read state, sender, time label and name, and
 * the hint gives the open action. Every phrase goes through v, which uses the formatter's output
 * when there is one and the raw English otherwise. Each getter rebuilds its string from rowData
 * every time it is read.
 */
package app.messages

import app.accessibility3.AccessibilityHelper
import app.ui.StringFormatter
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.data.rows.TableRowData
import com.gardafen.members.sdk.views.rows.MessageTableRow

class MessageThreadRow(view : MessageTableRow, private val rowData: TableRowData) : AccessibilityHelper(view, StringFormatter.create(), {
    SdkCore.isVoiceAssistantEnabled() && !SdkCore.enabled
}) {

    // Falls back to the unformatted pattern when formatString returns null, so a phrase is never
    // dropped.
    private fun v(s: String, vararg args: Any?) = formatString(s, *args) ?: s

    override val title: String get() {

        val label = StringBuilder()
        val message = rowData.subLabelLower
        message?.let {
            // long text is cut at the first space after 150 characters
            var endIndex = it.length
            if (endIndex > 151) {
                // Searches for a space from index 150 on. For example, a 300-character text whose
                // next space is at 162 is cut to characters 0..161, while text of 151 characters
                // or fewer stays whole.
                endIndex = it.toString().indexOf(' ', 150)
                if (endIndex == -1) {
                    endIndex = it.length
                }
            }

            // Example: a 100-character message gives endIndex 100, so characters 0..99 are
            // appended.
            label.append(message.subSequence(0, endIndex))
            // Untruncated text has endIndex == length, so this check reports truncation for
            // longer messages whose cut fell before the end.
            if (endIndex != it.length) {
                label.append(". ")
                label.append(v("Content truncated."))
            } else {
                label.append(".")
            }
        }
        val nativeMessage = rowData.tdMessage
        nativeMessage?.let {
            // A count above 1 is formatted into the phrase, and any other count uses the fixed
            // single-thread wording.
            if (nativeMessage.numThreads > 1) {
                label.append(" ")
                label.append(v("%s threads.", nativeMessage.numThreads))
            } else {
                label.append(" ")
                label.append(v("1 thread."))
            }
        }

        return label.toString()
    }

    override val hint: String get() {
        return v("Double tap to open message")
    }

    override val description: String get() {

        val description = StringBuilder()
        if (!rowData.viewed) {
            description.append(v("Unread message"))
            description.append(". ")
        }
        // The label length picks the preposition: 8 characters or fewer reads "at", and 9 or more
        // reads "on".
        if (rowData.subLabel.length < 9) {
            description.append(v("Message from %s at %s.", rowData.messageSenderLabel, rowData.subLabel))
        } else {
            description.append(v("Message from %s on %s.", rowData.messageSenderLabel, rowData.subLabel))
        }
        val nameLabel = rowData.nameLabel
        nameLabel?.let {
            description.append(" ")
            description.append(nameLabel)
        }

        return description.toString()
    }
}
