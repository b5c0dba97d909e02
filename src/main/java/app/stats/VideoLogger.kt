/*
 * Turns named connection and stream lifecycle events into fixed status code strings and hands each
 * one to an optional SdkProvider as a one-entry map under the key "log_status_cd". Each public
 * method reports exactly one constant and nothing else, so no event carries details such as error
 * messages or stream ids. With a null listener, every call does nothing.
 */
package app.stats

import stats.SdkProvider

class VideoLogger(private val listener: SdkProvider?) {

    /**
     * The values, not the constant names, reach the listener. SESSION_CONNECTED,
     * SESSION_DISCONNECTED, SESSION_RECONNECTED and SESSION_RECONNECTING carry a doubled SESSION_
     * prefix, and changing any value changes what is logged.
     */
    companion object {
        const val PUBLISHER_ERROR = "PUBLISHER_ERROR"
        const val PUBLISHER_STREAM_CREATED = "PUBLISHER_STREAM_CREATED"
        const val PUBLISHER_STREAM_DESTROYED = "PUBLISHER_STREAM_DESTROYED"
        const val SESSION_ARCHIVE_STARTED = "SESSION_ARCHIVE_STARTED"
        const val SESSION_ARCHIVE_STOPPED = "SESSION_ARCHIVE_STOPPED"
        const val SESSION_CONNECTED = "SESSION_SESSION_CONNECTED"
        const val SESSION_CONNECTION_CREATED = "SESSION_CONNECTION_CREATED"
        const val SESSION_CONNECTION_DESTROYED = "SESSION_CONNECTION_DESTROYED"
        const val SESSION_DISCONNECTED = "SESSION_SESSION_DISCONNECTED"
        const val SESSION_ERROR = "SESSION_ERROR"
        const val SESSION_RECONNECTED = "SESSION_SESSION_RECONNECTED"
        const val SESSION_RECONNECTING = "SESSION_SESSION_RECONNECTING"
        const val SESSION_STREAM_CREATED = "SESSION_STREAM_CREATED"
        const val SESSION_STREAM_DESTROYED = "SESSION_STREAM_DESTROYED"
        const val SUBSCRIBER_CONNECTED = "SUBSCRIBER_CONNECTED"
        const val SUBSCRIBER_DISCONNECTED = "SUBSCRIBER_DISCONNECTED"
        const val SUBSCRIBER_ERROR = "SUBSCRIBER_ERROR"
        const val SUBSCRIBER_RECONNECTED = "SUBSCRIBER_RECONNECTED"
        const val SUBSCRIBER_VIDEO_DISABLE_WARNING = "SUBSCRIBER_VIDEO_DISABLE_WARNING"
        const val SUBSCRIBER_VIDEO_DISABLE_WARNING_LIFTED =
            "SUBSCRIBER_VIDEO_DISABLE_WARNING_LIFTED"
        const val SUBSCRIBER_VIDEO_DISABLED = "SUBSCRIBER_VIDEO_DISABLED"
        const val SUBSCRIBER_VIDEO_ENABLED = "SUBSCRIBER_VIDEO_ENABLED"
    }

    private fun report(code: String) {
        // A new map is built for each event, so the listener gets its own instance on every call.
        val log = hashMapOf<String, String>("log_status_cd" to code)
        listener?.logEvent(log)
    }

    /**
     * Publisher events report only their code, so whatever error or stream caused them is not
     * forwarded.
     */
    fun publisherError() {
        report(PUBLISHER_ERROR)
    }

    fun publisherStreamCreated() {
        report(PUBLISHER_STREAM_CREATED)
    }

    fun publisherStreamDestroyed() {
        report(PUBLISHER_STREAM_DESTROYED)
    }

    fun sessionArchiveStarted() {
        report(SESSION_ARCHIVE_STARTED)
    }

    fun sessionArchiveStopped() {
        report(SESSION_ARCHIVE_STOPPED)
    }

    fun sessionConnected() {
        report(SESSION_CONNECTED)
    }

    fun sessionConnectionCreated() {
        report(SESSION_CONNECTION_CREATED)
    }

    fun sessionConnectionDestroyed() {
        report(SESSION_CONNECTION_DESTROYED)
    }

    fun sessionDisconnected() {
        report(SESSION_DISCONNECTED)
    }

    /**
     * No error code or message from the session is passed along, only the fixed status string.
     */
    fun sessionError() {
        report(SESSION_ERROR)
    }

    fun sessionReconnected() {
        report(SESSION_RECONNECTED)
    }

    /**
     * The reconnecting and reconnected events are reported separately, so the listener sees the
     * start and the end of a reconnection as two codes.
     */
    fun sessionReconnecting() {
        report(SESSION_RECONNECTING)
    }

    fun sessionStreamCreated() {
        report(SESSION_STREAM_CREATED)
    }

    fun sessionStreamDestroyed() {
        report(SESSION_STREAM_DESTROYED)
    }

    fun subscriberConnected() {
        report(SUBSCRIBER_CONNECTED)
    }

    fun subscriberDisconnected() {
        report(SUBSCRIBER_DISCONNECTED)
    }

    /**
     * As with the other error events, only the fixed status string reaches the listener.
     */
    fun subscriberError() {
        report(SUBSCRIBER_ERROR)
    }

    fun subscriberReconnected() {
        report(SUBSCRIBER_RECONNECTED)
    }

    /**
     * The warning and its lifted counterpart are separate codes, so the listener must pair them
     * itself.
     */
    fun subscriberVideoDisableWarning() {
        report(SUBSCRIBER_VIDEO_DISABLE_WARNING)
    }

    fun subscriberVideoDisableWarningLifted() {
        report(SUBSCRIBER_VIDEO_DISABLE_WARNING_LIFTED)
    }

    fun subscriberVideoDisabled() {
        report(SUBSCRIBER_VIDEO_DISABLED)
    }

    /**
     * Enabled and disabled are independent reports, and no state is kept here to check their
     * order.
     */
    fun subscriberVideoEnabled() {
        report(SUBSCRIBER_VIDEO_ENABLED)
    }
}
