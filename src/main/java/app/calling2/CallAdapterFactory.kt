/*
 * Picks and builds the call controller for a given video provider. ACS and TEAMS share one adapter
 * built on CallClient, and TOKBOX gets an OpenTok-based controller. Each createAdapter call builds
 * a fresh controller with its own helpers. Only the context, logger and optional SdkProvider are
 * reused across calls.
 */
package app.calling2

import android.content.Context
import app.calling.AcsGenerator
import app.calling.CallClient
import call.CallController
import camera.OpenTokCallController
import camera.SpeakingDetectionData
import kotlinx.coroutines.Dispatchers
import logging.Logger2
import stats.SdkProvider
import app.stats.VideoLogger
import app.stats.VideoStatsCollector
import video.VideoProvider

class CallAdapterFactory(
    private val appContext: Context,
    private val logger: Logger2,
    private val factory: SdkProvider?,
) : CallAdapterProvider {

    override fun createAdapter(videoProvider: VideoProvider): CallController {
        logger.debug("Creating new instance of call adapter with $videoProvider videoProvider.")

        // The when has no else branch and is used as the return value, so it must cover every
        // VideoProvider value; a new provider will not compile until it is mapped here.
        return when (videoProvider) {
            VideoProvider.ACS,
            VideoProvider.TEAMS,
            -> createAcsAdapter()

            VideoProvider.TOKBOX -> createTokboxAdapter()
        }
    }

    private fun createAcsAdapter(): CallClient {
        // Dispatchers.Main ties the client's dispatched work to the Android main thread.
        return CallClient(
            dispatcher = Dispatchers.Main,
            acsGenerator = AcsGenerator(appContext, logger),
            context = appContext,
            logger = logger
        )
    }

    private fun createTokboxAdapter(): CallController {
        // The nullable SdkProvider goes unchanged to both the video logger and the stats
        // collector; it is not checked for null here.
        return OpenTokCallController(
            videoLogger = VideoLogger(factory),
            videoStatsCollector = VideoStatsCollector(factory),
            tokboxFactory = OpenTokFactory(appContext),
            speakingDetectionData = SpeakingDetectionData(),
            logger = logger,
        )
    }
}
