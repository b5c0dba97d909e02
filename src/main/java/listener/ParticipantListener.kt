/*
 * Receives a participant's StreamInfo when that participant is updated.
 */
package listener

import videocall.StreamInfo

fun interface ParticipantListener {
    fun onParticipantUpdated(participant: StreamInfo)
}
