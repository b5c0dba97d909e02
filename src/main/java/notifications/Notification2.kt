/*
 * Holds a notification's type and creation time; toString labels it Notification.
 */
package notifications

data class Notification2(
    val type: NotificationType,
    val createdAt: Long
) {
    override fun toString() = "Notification(type=$type, createdAt=$createdAt)"
}
