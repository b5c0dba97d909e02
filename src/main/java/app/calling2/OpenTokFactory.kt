/*
 * Implements TokboxFactory by building OpenTok publishers, sessions and subscribers from one
 * stored Android context. Sessions are always built with options that render video into texture
 * views. Publishers switch to a custom Camera2 capturer when an RGB-IR camera is present.
 */
package app.calling2

import android.content.Context
import camera.Camera2Capturer
import camera.TokboxFactory
import camera.isRgbIrCameraAvailable
import com.opentok.android.Publisher
import com.opentok.android.Session
import com.opentok.android.Stream
import com.opentok.android.Subscriber
import logging.Logger2

class OpenTokFactory(
    private val context: Context,
) : TokboxFactory {

    override fun createPublisher(
        participantName: String,
        logger: Logger2?,
    ): Publisher = Publisher.Builder(context).apply {
        // The publisher name holds a JSON object made of the participant name, a fixed label and
        // an isMain flag, rather than plain text.
        name("{\"name\": \"$participantName\", \"label\": \"Main camera\", \"isMain\": true}")
        // Without an RGB-IR camera, the builder keeps the SDK's default capturer.
        if (isRgbIrCameraAvailable(context)) {
            this.capturer(Camera2Capturer(context, logger))
        }
    }.build()

    override fun createSession(apiKey: String, sessionId: String): Session {
        return Session.Builder(context, apiKey, sessionId)
            .sessionOptions(TextureSessionOptions()).build()
    }

    override fun createSubscriber(tokboxStream: Stream): Subscriber =
        Subscriber.Builder(context, tokboxStream).build()

    /**
     * Overriding useTextureViews to return true is how a session built with these options opts
     * into TextureView rendering.
     */
    private class TextureSessionOptions : Session.SessionOptions() {
        override fun useTextureViews(): Boolean = true
    }

}
