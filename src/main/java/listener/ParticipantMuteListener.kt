/*
 * Receives a participant's StreamInfo when its mute state changes.
 */
package listener

import videocall.StreamInfo

fun interface ParticipantMuteListener {
    fun onParticipantMuteChanged(participant: StreamInfo)
}
