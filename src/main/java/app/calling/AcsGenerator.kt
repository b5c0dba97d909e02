package app.calling

import android.content.Context
import auth.TokenSource
import com.azure.android.communication.calling.AudioOptions
import com.azure.android.communication.calling.CallClient
import com.azure.android.communication.calling.CallLocator
import com.azure.android.communication.calling.GroupCallLocator
import com.azure.android.communication.calling.JoinCallOptions
import com.azure.android.communication.calling.LocalVideoStream
import com.azure.android.communication.calling.Renderer
import com.azure.android.communication.calling.TeamsMeetingLinkLocator
import com.azure.android.communication.calling.VideoDeviceInfo
import java.util.UUID
import logging.Logger2
import session.SessionConfig
import video.VideoProvider

class AcsGenerator(private val context: Context, private val logger: Logger2) {
    fun createCallClient(): CallClient = CallClient()

    fun createJoinCallOptions(videoEnabled: Boolean): JoinCallOptions {
        logger.debug("Join options, video enabled: $videoEnabled.")
        return JoinCallOptions().setAudioOptions(AudioOptions())
    }

    fun createTokenCredential(accessToken: String): TokenSource? = accessToken.takeIf { it.isNotBlank() }?.let { TokenSource(it) }

    fun createMeetingLocator(config: SessionConfig): CallLocator =
        if (config.adapterName.equals(VideoProvider.TEAMS.name, ignoreCase = true)) TeamsMeetingLinkLocator(config.sessionId)
        else GroupCallLocator(UUID.fromString(config.sessionId))

    fun createLocalVideoStream(deviceInfo: VideoDeviceInfo): LocalVideoStream = LocalVideoStream(deviceInfo, context)

    fun createVideoStreamRenderer(stream: LocalVideoStream?): Renderer = Renderer(stream, context)
}
