/*
 * Wraps an OpenTok Subscriber as StreamData for one participant's stream. The subscriber, metadata
 * and view start null and are set after construction.
 */
package camera

import android.view.View
import com.opentok.android.Subscriber
import videocall.StreamData
import videocall.StreamInfo
import videocall.StreamType
import org.json.JSONObject

class SubscriberWrapper(
    override val participant: StreamInfo,
    override val id: String,
    override val label: String,
    override var enabled: Boolean,
    override val streamType: StreamType,
    var subscriber: Subscriber? = null
) : StreamData {
    override var metadata: JSONObject? = null
    override var view: View? = null
}
