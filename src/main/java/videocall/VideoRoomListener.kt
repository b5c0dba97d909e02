/*
 * Receives video room events: the local view, call connect and disconnect, local audio and video
 * toggles, and participant and stream changes carried as Subscriber2 and Stream2 values.
 */
package videocall

import android.view.View
import videomodel.Stream2
import videomodel.Subscriber2

interface VideoRoomListener {
    fun onVideoView(view: View)
    fun onCallConnected()
    fun onCallDisconnected()
    fun onLocalAudioChanged(isAudioOn: Boolean)
    fun onLocalVideoChanged(isVideoOn: Boolean)
    fun onParticipantConnected(participant: Subscriber2)
    fun onParticipantDisconnected(participant: Subscriber2)
    fun onParticipantAudioChanged(participant: Subscriber2)
    fun onParticipantSpeakingChanged(participant: Subscriber2)
    fun onStreamAdded(stream: Stream2)
    fun onStreamRemoved(stream: Stream2)
}
