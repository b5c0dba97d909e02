package app.calling

import callapi.RemoteParticipantsListener
import com.azure.android.communication.calling.ParticipantsUpdatedEvent
import com.azure.android.communication.calling.RemoteParticipant
import videocall.ParticipantState
import videocall.StreamData
import videocall.StreamInfo

internal class CallStateHandler(private val client: CallClient) : RemoteParticipantsListener {
    override fun onParticipantsUpdated(event: ParticipantsUpdatedEvent) {
        val participants = client.participants ?: ArrayList<StreamInfo>().also { client.participants = it }
        event.removedParticipants.forEach { removed ->
            participants.filter { it.id == removed.identifier }.forEach {
                participants.remove(it)
                client.callStateListener?.onParticipantUpdated(AcsParticipant(removed, ParticipantState.DISCONNECTED))
            }
        }
        event.addedParticipants.forEach {
            val participant = AcsParticipant(it, ParticipantState.CONNECTED)
            participants.add(participant)
            client.callStateListener?.onParticipantUpdated(participant)
        }
    }

    private class AcsParticipant(private val remote: RemoteParticipant, override val state: ParticipantState) : StreamInfo {
        override val id: String = remote.identifier
        override val name: String = remote.displayName
        override val connected: Boolean = state == ParticipantState.CONNECTED
        override val available: Boolean = connected
        override val isSpeaking: Boolean get() = remote.isSpeaking
        override fun hasAudio(): Boolean = !remote.isMuted
        override fun streams(): List<StreamData> = emptyList()
    }
}
