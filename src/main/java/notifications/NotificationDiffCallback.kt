/*
 * Compares two NotificationItem lists for DiffUtil by their Notification2 values, which compare
 * type and createdAt because Notification2 is a data class.
 */
package notifications

import androidx.recyclerview.widget.DiffUtil

class NotificationDiffCallback(
    private val oldList: List<NotificationItem>, 
    private val newList: List<NotificationItem>
) : DiffUtil.Callback() {
    override fun getOldListSize() = oldList.size
    override fun getNewListSize() = newList.size
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].notification == newList[newItemPosition].notification
    }
    /**
     * Contents use the same equality as identity, so this always agrees with areItemsTheSame for a
     * pair.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].notification == newList[newItemPosition].notification
    }
}
