/*
 * Mutable state for one call participant behind StreamInfo: identity, connection flags, speaking
 * and audio status, plus the participant's streams.
 */
package camera

import com.opentok.android.Stream
import videocall.ParticipantState
import videocall.StreamData
import videocall.StreamInfo

class ParticipantData : StreamInfo {

    override var id: String = ""
    override var name: String = ""
    private var displayName: String = ""
    override var state: ParticipantState = ParticipantState.DISCONNECTED
    /**
     * Streams are kept twice: here keyed by OpenTok Stream, and in streamDatas as a list. Nothing
     * here keeps the two in step, and streams() exposes only streamDatas.
     */
    val streams: HashMap<Stream, SubscriberWrapper> = hashMapOf()
    val streamDatas: ArrayList<StreamData> = arrayListOf()
    private var hasAudio: Boolean = false
    override var isSpeaking: Boolean = false
    val attributes: HashMap<String, Any?> = hashMapOf()
    override var connected: Boolean = false
    override var available: Boolean = false

    fun setHasAudio(hasAudio: Boolean) {
        this.hasAudio = hasAudio
    }

    override fun hasAudio(): Boolean = hasAudio

    override fun streams(): List<StreamData> = streamDatas
}
