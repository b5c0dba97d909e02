/*
 * Shows NotificationItem rows in a RecyclerView, each with its text and a close button. Callers
 * assign items, onItemClick and localizer, and the adapter reads them only when a row is bound, so
 * a change reaches only rows bound after it. Tapping the close button, not the row, passes that
 * row's item to onItemClick.
 */
package notifications

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import localization.FormatFunction
import resources.DialogLayouts
import resources.DialogResIds

class NotificationAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var items = listOf<NotificationItem>()
    var onItemClick: ((NotificationItem) -> Unit)? = null
    var localizer: FormatFunction? = null

    class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val textView: TextView = itemView.findViewById(DialogResIds.notificationText)
        private val closeButton: Button = itemView.findViewById(DialogResIds.closeButton)

        fun bind(item: NotificationItem, localizer: FormatFunction?, onItemClick: ((NotificationItem) -> Unit)?) {
            textView.text = item.text
            // With no localizer set, the close button gets a null content description.
            closeButton.contentDescription = localizer?.invoke("Close")
            closeButton.setOnClickListener { onItemClick?.invoke(item) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(DialogLayouts.notificationItem, parent, false)
        return NotificationViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder creates only NotificationViewHolder instances.
        val item = items[position]
        (holder as NotificationViewHolder).bind(item, localizer, onItemClick)
    }

    override fun getItemCount() = items.size
}
