/*
 * Data-class equality covers every field, view and metadata included.
 */
package videomodel

import android.view.View
import org.json.JSONObject

data class Stream2(
    val streamId: StreamId,
    val label: String,
    val isScreenShare: Boolean,
    val hasAudio: Boolean,
    val hasVideo: Boolean,
    val view: View? = null,
    val metadata: JSONObject? = null,
)
