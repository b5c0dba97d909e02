/*
 * What one stream shows, keyed by StreamId; view may be null.
 */
package videomodel

import android.view.View

data class StreamViewModel(
    val id: StreamId,
    val name: String,
    val isLocal: Boolean,
    val hasVideo: Boolean,
    val isScreenShare: Boolean,
    val isMuted: Boolean,
    val view: View?,
)
