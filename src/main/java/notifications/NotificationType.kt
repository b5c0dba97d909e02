package notifications

/** The kind of a shown notification. */
interface NotificationType
