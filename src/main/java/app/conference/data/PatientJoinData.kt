/*
 * Bundles what is needed to join a conference: ids, a token, two timeouts and two shutdown
 * callbacks.
 */
package app.conference.data

data class PatientJoinData(
    val conferenceId: String,
    val attendeeId: Long,
    val attendeeToken: String,
    val shutdownTimeout: Long,
    val globalTimeout: Long,
    val onPollingShutdownAction: (() -> Unit),
    val onHeartbeatShutdownAction: (() -> Unit)
)
