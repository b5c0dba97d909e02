/*
 * Receives a participant's StreamInfo when its speaking state changes.
 */
package listener

import videocall.StreamInfo

fun interface SpeakingListener {
    fun onSpeakingChanged(participant: StreamInfo)
}
