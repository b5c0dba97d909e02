/*
 * Hosts the active video capture flow. It builds the AVC component on attach and shows the capture
 * screen in its own container. While resumed, it binds the view model's navigator to the child
 * fragment manager and turns view-model events into a permission request or a finished flow. Child
 * screens share the view model scoped to this fragment and start the upload through uploadVideo. A
 * successful upload finishes with captures carrying the face id, and errors finish with an
 * IxsafenException. createInstance passes the token, the audio flag and the ML Kit flag as
 * arguments.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.host

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.ixsafen.android.sdk.capture.ExitCode
import com.ixsafen.android.sdk.capture.R
import com.ixsafen.android.sdk.capture.component.active.video.capture.di.host.AVCComponent
import com.ixsafen.android.sdk.capture.component.active.video.capture.di.host.AVCHostComponent
import com.ixsafen.android.sdk.capture.errors.IxsafenException
import com.ixsafen.android.sdk.capture.internal.analytics.inhouse.IxsafenAnalytics
import com.ixsafen.android.sdk.capture.internal.config.IxsafenRemoteConfig
import com.ixsafen.android.sdk.capture.internal.navigation.navigator.FragmentNavigationManager
import com.ixsafen.android.sdk.capture.internal.token.IxsafenTokenProvider
import com.ixsafen.android.sdk.capture.ui.IxsafenFlowResult
import com.ixsafen.android.sdk.capture.upload.Captures
import io.reactivex.rxjava3.disposables.Disposable

internal class AVCHostFragment : Fragment() {
    /**
     * This view model is scoped to this fragment. Child screens pass requireParentFragment as
     * owner, so they get this same instance.
     */
    private val viewModel by viewModels<AVCHostViewModel>()
    private var eventsDisposable: Disposable? = null
    /**
     * Assigned in onAttach, so reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var avcComponent: AVCComponent
        private set

    val shouldUseMlKit: Boolean get() = requireArguments().getBoolean(KEY_SHOULD_USE_MLKIT)

    /**
     * Registered at construction, because the Activity Result API requires registration before the
     * fragment is started. Every requested permission must be granted, and any single denial ends
     * the flow with CAMERA_PERMISSION_DENIED.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
        if (granted.values.all { it }) viewModel.navigator.replace(AvcCaptureScreen(shouldUseMlKit))
        else IxsafenFlowResult.finishWithExit(requireActivity(), ExitCode.CAMERA_PERMISSION_DENIED)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        avcComponent = AVCHostComponent(
            context.applicationContext,
            IxsafenTokenProvider(requireArguments().getString(KEY_SDK_TOKEN)),
            IxsafenRemoteConfig.shared,
            IxsafenAnalytics(),
        )
    }

    /**
     * The container id given here is the target that FragmentNavigationManager replaces fragments
     * into in onResume.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.avcHostContainer }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs only on first creation. After recreation, the child fragment manager restores
        // the current screen, and replacing it would throw that screen away.
        if (savedInstanceState == null) viewModel.navigator.replace(AvcCaptureScreen(shouldUseMlKit))
    }

    override fun onResume() {
        super.onResume()
        viewModel.navigation.navigationManagerHolder.setNavigationManager(FragmentNavigationManager(childFragmentManager, R.id.avcHostContainer))
        // The subscription lives from resume to pause. Because events starts with any parked
        // upload result, an upload that finished while paused is delivered on the next resume.
        eventsDisposable = viewModel.events.subscribe { event ->
            when (event) {
                is AVCHostViewModel.Event.RequestPermissions -> permissionLauncher.launch(event.permissions)
                is AVCHostViewModel.Event.CameraError -> IxsafenFlowResult.finishWithError(requireActivity(), IxsafenException(event.error.message, event.error))
                is AVCHostViewModel.Event.VideoUploaded -> IxsafenFlowResult.finishWithCaptures(requireActivity(), Captures(faceId = event.uuid))
                is AVCHostViewModel.Event.UploadFailed -> IxsafenFlowResult.finishWithError(requireActivity(), IxsafenException(event.error.message, event.error))
            }
        }
    }

    override fun onPause() {
        eventsDisposable?.dispose()
        viewModel.navigation.navigationManagerHolder.removeNavigationManager()
        super.onPause()
    }

    /**
     * The upload runs in the view model, so it outlives configuration changes. The cast requires
     * the component built in onAttach.
     */
    fun uploadVideo(videoFilePath: String) = viewModel.uploadVideo(videoFilePath, (avcComponent as AVCHostComponent).motionDataSource)

    companion object {
        // This key is public because the view model reads the audio flag from its
        // SavedStateHandle, which the default factory fills from these arguments.
        const val KEY_AUDIO_ENABLED = "audio_enabled"
        private const val KEY_SHOULD_USE_MLKIT = "should_use_mlkit"
        private const val KEY_SDK_TOKEN = "sdk_token"

        // sdkToken may be null, and it is passed as is to IxsafenTokenProvider.
        fun createInstance(sdkToken: String?, audioEnabled: Boolean, shouldUseMlKit: Boolean) = AVCHostFragment().apply {
            arguments = bundleOf(KEY_SDK_TOKEN to sdkToken, KEY_AUDIO_ENABLED to audioEnabled, KEY_SHOULD_USE_MLKIT to shouldUseMlKit)
        }
    }
}
