/*
 * Shows a form field's video in a FrameLayout through an ExoPlayer, set up from the field's data:
 * size, volume, autoplay, replay, controls and start offset. The constructor reads that config,
 * builds the PlayerView and player, loads the first option's URI and applies the playback
 * settings. Size is recomputed whenever the view's own size or the video's reported size changes.
 * Height follows the configured dp value or the video's aspect ratio, width shrinks to keep that
 * ratio, and a left margin places the narrower video left, right or centred. The only value
 * reported is the playback position in seconds.
 */
package com.gardafen.members.sdk.views

import android.content.Context
import android.net.Uri
import android.view.TextureView
import android.view.ViewGroup
import android.widget.FrameLayout
import app.form2.FieldRenderer
import app.ui.ColorUtils2
import app.ui.FieldView
import app.ui.SdkUtils
import app.ui.Logger2
import com.google.android.exoplayer2.ui.PlayerView
import com.gardafen.members.sdk.data.Field
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoListener
import java.util.HashMap
import kotlin.math.roundToInt
import kotlin.math.roundToLong

class VideoFieldView(
    context: Context,
    private val field: Field
) : FrameLayout(context), FieldView {

    private var volume = 0F
    private var autoPlay = true
    private var autoReplay = true
    private var controlsVisible = false
    private var controlsTimeout = 0F
    private var playStart = 0F

    /**
     * configWidth -1 means no configured width, so the parent's width is used; configHeight -2
     * means the height is derived from the video's aspect ratio.
     */
    private var configWidth = -1
    private var configHeight = -2
    /**
     * These stay -1 until the player reports a video size, and they switch the sizing code from
     * fallback values to ratio-based values.
     */
    private var videoWidth = -1
    private var videoHeight = -1

    private val playerView: PlayerView
    private val player: SimpleExoPlayer

    init {
        field.view = this

        // Must run before the player is built, because volume, autoPlay, playStart and the
        // controls settings are read in this constructor.
        readFieldConfig()

        if (field.color.isNotEmpty()) {
            setBackgroundColor(ColorUtils2.parseColor(context, field.color))
        }

        playerView = PlayerView(context)
        addView(playerView)
        // At this point the video size is unknown, so with no configured height the height is
        // WRAP_CONTENT.
        updateSize()

        player = SimpleExoPlayer.Builder(context).build()

        player.setVideoTextureView(TextureView(context))
        player.setVolume(volume)
        player.addVideoListener(object : VideoListener {
            override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
                super.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio)
                videoWidth = width
                videoHeight = height
                updateSize()
                updateHorizontalMargin()
            }

        })
        playerView.setPlayer(player)
        loadMedia()
        player.setPlayWhenReady(autoPlay)
        // playStart is in seconds, so 2.5 becomes a seek to 2500 ms.
        player.seekTo((playStart * 1000).roundToLong())
        // repeat mode: 2 repeats everything, 0 turns repeating off
        player.setRepeatMode(if (autoReplay) 2 else 0)
        playerView.useController = controlsVisible
        if (controlsVisible) {
            // The timeout is set only when the controller is used, again converting seconds to
            // milliseconds.
            playerView.controllerShowTimeoutMs = (controlsTimeout * 1000).roundToInt()
        }
    }

    private fun computeHeight(): Int {
        if (configHeight == -2) {
            return if (videoWidth == -1 || videoHeight == -1)
                LayoutParams.WRAP_CONTENT
            else {
                // Example: base width 1080 and a 1920x1080 video give a ratio of 1.777…, so the
                // height is 1080 / 1.777… = 607.5, which rounds to 608.
                val videoRatio = videoWidth.toFloat() / videoHeight
                (computeBaseWidth() / videoRatio).roundToInt()
            }
        } else {
            return (configHeight * getDensity()).roundToInt()
        }
    }

    private fun computeWidth(): Int {
        var width = computeBaseWidth()
        if (videoWidth != -1 && videoHeight != -1) {
            // When the height comes from the aspect ratio, both ratios match apart from rounding,
            // so the width only shrinks when a configured height makes the container relatively
            // wider.
            val containerRatio = width.toFloat() / computeHeight()
            val videoRatio = videoWidth.toFloat() / videoHeight
            // Si le rapport du container est plus grand que le rapport de la vidéo,
            // ça signifie qu'il y a de la place sur les côtés et donc qu'il faut
            // que la vidéo soit centrée, donc quitte à définir une marge, autant
            // remplacer la largeur du container par la largeur de la vidéo.
            if (containerRatio > videoRatio)
                // Example: a configured height of 200 dp at density 2 is 400 px, and with base
                // width 1080 the container ratio is 2.7; a 16:9 video becomes 400 × 1.777… = 711
                // px wide.
                width = (computeHeight() * videoRatio).roundToInt()
        }
        return width
    }

    /**
     * True only when a width can be computed, this view has been measured, and the video width
     * fits inside it.
     */
    private fun hasValidWidth() = computeWidth() != -1 && width != 0 && computeWidth() <= width

    // La largeur que l'on pourrait avoir par défaut, basée sur les valeurs configurées
    // ou à défaut la largeur que nous impose notre "parent" dans la hiérarchie View
    private fun computeBaseWidth(): Int {
        // A configured width is in dp and is scaled by the density; with no configured width and
        // no measurement yet, the result is -1.
        return if (configWidth == -1)
            (if (width == 0) -1 else width)
        else
            (configWidth * getDensity()).roundToInt()
    }

    private fun getDensity() = context.resources.displayMetrics.density

    private fun updateSize() {
        // The existing params object is changed in place; the posted reassignment applies it later
        // and also applies any margin set on the same object by updateHorizontalMargin, which both
        // callers run right after this.
        val params = playerView.layoutParams
        params.height = computeHeight()
        if (hasValidWidth())
            // When the width is not valid yet, the previous params width is kept.
            params.width = computeWidth()
        post {
            playerView.layoutParams = params
        }
    }

    private fun updateHorizontalMargin() {
        if (!hasValidWidth()) return
        val params = playerView.layoutParams as MarginLayoutParams
        when {
            // Left is checked first, so it wins if both options are present. Example: view 1080
            // and video 711 give 369 for right and 184.5, rounded to 185, when centred.
            field.params.contains("TDFieldOptionLeft") -> params.leftMargin = 0
            field.params.contains("TDFieldOptionRight") -> params.leftMargin = width - computeWidth()
            else -> params.leftMargin = ((width - computeWidth()) / 2F).roundToInt()
        }
    }

    override fun getFieldValue(): Any {
        // The player reports milliseconds, so 12345 becomes 12.345.
        val currentPosition = player.currentPosition / 1000F
        return HashMap<String, Any>().apply {
            put("position", currentPosition)
        }
    }

    override fun setFieldValue(value: Any?) {
    }

    @Suppress("ProtectedInFinal", "RedundantSuppression")
    protected override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        FieldRenderer.applyFieldMargins(context, field)
    }

    @Suppress("ProtectedInFinal", "RedundantSuppression")
    protected override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Frees the player's resources when the view leaves the window.
        player.release()
    }

    @Suppress("ProtectedInFinal", "RedundantSuppression")
    protected override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateSize()
        updateHorizontalMargin()
    }

    private fun readFieldConfig() {
        Logger2.logDebug(this, "field config: ${field.data}")
        // Each key is applied only when it has the expected type, and sizes that parseSize turns
        // into -1 are ignored, so the defaults above stay in place.
        var value: Any? = SdkUtils.getFieldDataValue(field, "width")
        if (value is String) {
            val v = SdkUtils.parseSize(value)
            if (v != -1)
                configWidth = v
        }
        value = SdkUtils.getFieldDataValue(field, "height")
        if (value is String) {
            val v = SdkUtils.parseSize(value)
            if (v != -1)
                configHeight = v
        }
        value = SdkUtils.getFieldDataValue(field, "audioVolume")
        if (value is Number)
            volume = value.toFloat()
        value = SdkUtils.getFieldDataValue(field, "autoPlay")
        if (value is Boolean)
            autoPlay = value
        value = SdkUtils.getFieldDataValue(field, "autoReplay")
        if (value is Boolean)
            autoReplay = value
        value = SdkUtils.getFieldDataValue(field, "showControls")
        if (value is Boolean)
            controlsVisible = value
        value = SdkUtils.getFieldDataValue(field, "showControlsTimeout")
        if (value is Number)
            controlsTimeout = value.toFloat()
        value = SdkUtils.getFieldDataValue(field, "playStart")
        if (value is Number)
            playStart = value.toFloat()
    }

    private fun loadMedia() {
        try {
            // Only the first option's value is used as the URI; any exception, such as an empty
            // options list, is logged and the player stays unprepared.
            val videoUri = Uri.parse(field.options[0].value)
            val dataSourceFactory = DefaultDataSourceFactory(context, Util.getUserAgent(context, "videoapp"))
            val videoSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(videoUri)
            player.prepare(videoSource)
        } catch (e: Exception) {
            Logger2.logError(this, "No video data for VideoPlayer")
        }
    }

    override fun reset() {
    }

    override fun refresh() {
    }

    override fun getBottomMargin() = 0

    override fun getField() = field

    companion object {

        private var viewType: String = "videoPlayer"

        val typeName: String get() = viewType

        const val DEFAULT_MARGIN = 8

        /**
         * Adds the new view to root at previousPosition, then applies the field margins; the
         * result is true in every case.
         */
        fun create(context: Context, root: ViewGroup, field: Field, previousPosition: Int): Boolean {
            VideoFieldView(context, field).also {
                FieldRenderer.addViewAt(it, root, previousPosition)
                FieldRenderer.applyFieldMargins(context, field)
            }
            return true
        }

    }

}
