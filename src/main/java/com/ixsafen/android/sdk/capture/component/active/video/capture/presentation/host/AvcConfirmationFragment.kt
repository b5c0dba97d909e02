/*
 * Shown after recording. The primary button uploads the recorded file through the host fragment,
 * and the secondary button discards it by replacing this screen with a fresh capture screen. It
 * shares the host's view model, so navigation and upload results go through the same instance.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.host

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.ixsafen.android.sdk.capture.R
import com.ixsafen.android.sdk.capture.ui.widget.IxsafenButton

internal class AvcConfirmationFragment : Fragment(R.layout.ixsafen_fragment_avc_confirmation) {
    private val avcHostViewModel by viewModels<AVCHostViewModel>(ownerProducer = { requireParentFragment() })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument becomes an empty path.
        val videoFilePath = requireArguments().getString(KEY_VIDEO_FILE_PATH).orEmpty()
        view.requireViewById<IxsafenButton>(R.id.btnPrimary).setOnClickListener {
            // Disabling the button stops repeated taps from starting several uploads. Nothing here
            // enables it again.
            it.isEnabled = false
            (parentFragment as AVCHostFragment).uploadVideo(videoFilePath)
        }
        // The retry reads the ML Kit flag from the host, so the new capture uses the same detector
        // choice. The cast requires this fragment to live inside AVCHostFragment.
        view.requireViewById<IxsafenButton>(R.id.btnSecondary).setOnClickListener {
            avcHostViewModel.navigator.replace(AvcCaptureScreen((parentFragment as AVCHostFragment).shouldUseMlKit))
        }
    }

    companion object {
        private const val KEY_VIDEO_FILE_PATH = "video_file_path"

        fun createInstance(videoFilePath: String) = AvcConfirmationFragment().apply { arguments = bundleOf(KEY_VIDEO_FILE_PATH to videoFilePath) }
    }
}
