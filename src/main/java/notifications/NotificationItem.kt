/*
 * Pairs display text with the notification it was made from.
 */
package notifications

data class NotificationItem(
    val text: String,
    val notification: Notification2
)
