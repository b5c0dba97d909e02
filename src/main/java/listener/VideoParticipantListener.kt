/*
 * Told when a video participant's stream is added or removed.
 */
package listener

import videocall.StreamData

interface VideoParticipantListener {
    fun onVideoParticipantAdded(stream: StreamData)
    fun onVideoParticipantRemoved(stream: StreamData)
}
