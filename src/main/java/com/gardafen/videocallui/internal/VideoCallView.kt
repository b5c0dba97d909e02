/*
 * Builds the call screen as an overlay on a given container, with a full-size main preview, a row
 * of square thumbnails at the top end, warning views at top and bottom, and control buttons at the
 * bottom. Construction attaches the view fully transparent; fadeInVideoRoom shows it, and
 * fadeOutAndClear or clearVideoRoom removes it. Callers push StreamViewModel data through
 * setMainPreview and setSubscribers. Control presses, thumbnail taps and configuration changes go
 * back through the constructor callbacks.
 */
package com.gardafen.videocallui.internal

import android.content.Context
import android.content.res.Configuration
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.format.FormatFunction
import videocall.ControlAction
import videocall.MessageDialog
import videomodel.StreamId
import videomodel.StreamViewModel

class VideoCallView(
    context: Context,
    private val container: FrameLayout,
    private val typeface: Typeface?,
    private val stringResources: FormatFunction,
    private val onThumbnailPressed: (StreamId) -> Unit,
    private val onControlButtonPressed: (ControlAction) -> Unit,
    private val onOrientationChanged: () -> Unit,
    enableHangupButton: Boolean,
    enableMuteButton: Boolean,
) : FrameLayout(context) {
    private val mainPreview = MainPreviewContainer(context, null)
    private val thumbnails = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
    /**
     * Kept across thumbnail rebuilds so the local preview view survives, and always placed first
     * in the row.
     */
    private val selfPreview = ThumbnailContainer(context)
    private val bandwidthWarning = BandwidthWarningLabel(context, null)
    private val bottomWarning = BottomWarningView(context, null)
    private val controlButtons = ControlButtons(context, null)

    init {
        // The thumbnail row is 96dp tall, which is 192px at a density of 2.0.
        val thumbSize = (resources.displayMetrics.density * 96).toInt()
        addView(mainPreview, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(thumbnails, LayoutParams(LayoutParams.WRAP_CONTENT, thumbSize, Gravity.TOP or Gravity.END))
        addView(bandwidthWarning, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP))
        addView(bottomWarning, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        // Added last, so it draws over the bottom warning that shares its gravity.
        addView(controlButtons, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        typeface?.let { mainPreview.setFont(it) }
        controlButtons.initialize(stringResources) { false }
        controlButtons.setEventListener(object : ControlButtons.ControlListener {
            override fun onControlAction(action: ControlAction, view: View) = onControlButtonPressed(action)
        })
        // If a button is missing from the layout, its flag is ignored.
        controlButtons.findViewById<View>(uk.DialogResIds.leaveCall)?.isEnabled = enableHangupButton
        controlButtons.findViewById<View>(uk.DialogResIds.mute)?.isEnabled = enableMuteButton
        // Starts transparent until fadeInVideoRoom shows it.
        alpha = 0f
        // The view attaches itself here, so each construction adds one more overlay until
        // clearVideoRoom removes it.
        container.addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Reports every configuration change that reaches the view, not only rotations.
        onOrientationChanged()
    }

    fun setMainPreview(model: StreamViewModel?) {
        // Clearing happens first, so a null model leaves an empty preview with a null label.
        mainPreview.clear()
        mainPreview.setLabel(model?.name)
        model ?: return
        model.view?.let { mainPreview.setPreviewView(it, model.isScreenShare) }
        mainPreview.setNoAudioIconVisible(model.isMuted)
        mainPreview.setNoVideoIconVisible(!model.hasVideo)
    }

    fun setSubscribers(models: List<StreamViewModel>) {
        // Rebuilds the whole row on every call; the self preview is put back first only when it
        // holds a child view.
        thumbnails.removeAllViews()
        if (selfPreview.childCount > 0) thumbnails.addView(selfPreview, thumbnailParams())
        models.forEach { model ->
            val thumbnail = ThumbnailContainer(context)
            typeface?.let { thumbnail.setFont(it) }
            model.view?.let { thumbnail.setPreviewView(it, model.isScreenShare) }
            thumbnail.setLabel(model.name)
            thumbnail.setNoAudioIconVisible(model.isMuted)
            thumbnail.setNoVideoIconVisible(!model.hasVideo)
            // Each tap reports the id of the stream that this thumbnail was built from.
            thumbnail.setOnClickListener { onThumbnailPressed(model.id) }
            thumbnails.addView(thumbnail, thumbnailParams())
        }
    }

    fun addThumbnailView(view: View) {
        selfPreview.setPreviewView(view, false)
        // Inserted at the front, and only when not already attached, so repeated calls do not add
        // it twice.
        if (selfPreview.parent == null) thumbnails.addView(selfPreview, 0, thumbnailParams())
    }

    fun setBandwidthWarningVisible(visible: Boolean) {
        if (visible) bandwidthWarning.show() else bandwidthWarning.hide()
    }

    fun setMicrophoneEnabled(enabled: Boolean) {
        controlButtons.publishAudio = enabled
    }

    fun showLeaveDialog(onLeave: () -> Unit) {
        // Only the positive button calls onLeave; the cancel action does nothing more.
        MessageDialog(
            context,
            title = stringResources.format("Leave Call"),
            positiveText = stringResources.format("Leave"),
            negativeText = stringResources.format("Cancel"),
            positiveAction = { onLeave() },
            negativeAction = {},
            stringResources = stringResources,
        ).show()
    }

    fun fadeInVideoRoom(onShown: Runnable?) {
        animate().alpha(1f).withEndAction { onShown?.run() }.start()
    }

    fun fadeOutAndClear(action: () -> Unit) {
        // Tear-down waits for the fade to finish, and action runs after the view has left the
        // container.
        animate().alpha(0f).withEndAction {
            clearVideoRoom()
            action()
        }.start()
    }

    fun clearVideoRoom() {
        mainPreview.clear()
        thumbnails.removeAllViews()
        container.removeView(this)
    }

    private fun thumbnailParams(): LinearLayout.LayoutParams {
        // Each child gets its own new 96dp square params.
        val size = (resources.displayMetrics.density * 96).toInt()
        return LinearLayout.LayoutParams(size, size)
    }
}
