/*
 * Shown when capture found no face. Its only button restarts capture by replacing itself with a
 * new capture screen through the shared host navigator.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.host

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.ixsafen.android.sdk.capture.R
import com.ixsafen.android.sdk.capture.ui.widget.IxsafenButton

internal class AvcNoFaceDetectedFragment : Fragment(R.layout.ixsafen_fragment_avc_no_face_detected) {
    private val avcHostViewModel by viewModels<AVCHostViewModel>(ownerProducer = { requireParentFragment() })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.requireViewById<IxsafenButton>(R.id.btnPrimary).setOnClickListener {
            // The ML Kit flag comes from the host arguments, so the retry keeps the same detector
            // choice.
            avcHostViewModel.navigator.replace(AvcCaptureScreen((parentFragment as AVCHostFragment).shouldUseMlKit))
        }
    }
}
