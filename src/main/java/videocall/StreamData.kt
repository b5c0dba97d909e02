/*
 * Describes one stream of a participant; by default hasAudio asks the participant and hasVideo
 * returns enabled.
 */
package videocall

import android.view.View
import org.json.JSONObject

interface StreamData {
    val participant: StreamInfo
    val id: String
    val label: String
    var enabled: Boolean
    val streamType: StreamType
    var metadata: JSONObject?
    var view: View?
    fun hasAudio(): Boolean = participant.hasAudio()
    fun hasVideo(): Boolean = enabled
}
