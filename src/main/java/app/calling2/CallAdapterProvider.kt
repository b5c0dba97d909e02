package app.calling2

import call.CallController
import video.VideoProvider

interface CallAdapterProvider {
    fun createAdapter(videoProvider: VideoProvider): CallController

    fun create(adapterName: String): CallController = createAdapter(VideoProvider.valueOf(adapterName.uppercase()))
}
