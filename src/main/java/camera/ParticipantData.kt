package camera

import videocall.ParticipantState
import videocall.StreamData
import videocall.StreamInfo

/**
 * New participants start disconnected and unavailable, with empty id and name and no streams.
 */
class ParticipantData : StreamInfo {

    override var id: String = ""
    override var name: String = ""
    private var displayName: String = ""
    override var state: ParticipantState = ParticipantState.DISCONNECTED
    override val streams: ArrayList<StreamData> = arrayListOf()
    val attributes: HashMap<String, Any?> = hashMapOf()
    override var connected: Boolean = false
    override var available: Boolean = false
}
