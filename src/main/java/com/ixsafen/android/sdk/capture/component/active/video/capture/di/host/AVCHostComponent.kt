/*
 * Wires active video capture by hand from providers. The host keeps one set of shared objects, and
 * each fragment component made through the factory adds a per-fragment scope tied to the
 * shouldUseMlKit choice. InstanceFactory wraps an object that is already built,
 * DoubleCheck.provider builds on the first get and returns that same object afterwards, and a bare
 * Provider lambda builds a new object on every get. inject hands these providers to the fragment's
 * members injector, which fills the fragment's fields.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.di.host

import android.content.Context
import com.ixsafen.android.sdk.capture.R
import com.ixsafen.android.sdk.capture.common.result.HapticFeedback
import com.ixsafen.android.sdk.capture.component.active.video.capture.data.demo.MotionDemoDataSource
import com.ixsafen.android.sdk.capture.component.active.video.capture.data.remote.MotionRemoteDataSource
import com.ixsafen.android.sdk.capture.component.active.video.capture.data.repository.MotionDataSource
import com.ixsafen.android.sdk.capture.component.active.video.capture.di.activeVideoCaptureFragment.ActiveVideoCaptureFragmentModule_Companion_ProvideFaceDetectorFactory
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.IxsafenCameraController
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.IxsafenCameraControllerImpl_Factory
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.MotionFaceDetectorFactory
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.camerawrapper.CameraWrapper
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.recorder.RecorderWrapper
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.recorder.persistentsurface.IsPersistentSurfaceSupportedUseCase
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.recorder.persistentsurface.LocalPersistentRecorderSurfaceRepository_Factory
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.util.SurfaceSizeProvider_Factory
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.util.ApiLevelUtil_Factory
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.util.AvcTimer_Factory
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.view.ActiveVideoCaptureFragment
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.view.ActiveVideoCaptureFragment_MembersInjector
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.view.preview.CameraViewFinderHelper
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.view.preview.CameraViewFinderHelper_Factory
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.view.util.OvalRect
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.ActiveVideoCaptureViewModelImpl_Factory
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.ActiveVideoCaptureViewModelImpl_Factory_Impl
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.headturn.HeadTurnGuidanceViewModel
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.mapper.ToFaceAlignmentFeedbackAccessibilityMapper
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.mapper.ToFaceAlignmentFeedbackMapper
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.mapper.ToFaceAlignmentMapper
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.util.AudioFocusHelper
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.util.MicAvailabilityHelper
import com.ixsafen.android.sdk.capture.internal.analytics.inhouse.IxsafenAnalytics
import com.ixsafen.android.sdk.capture.internal.config.IxsafenRemoteConfig
import com.ixsafen.android.sdk.capture.internal.service.AnnouncementService
import com.ixsafen.android.sdk.capture.internal.token.IxsafenTokenProvider
import com.ixsafen.android.sdk.capture.internal.util.SchedulersProvider
import com.ixsafen.android.sdk.capture.utils.RawResourceReader
import com.ixsafen.api.client.IxsafenFetcher
import dagger.internal.DoubleCheck
import dagger.internal.InstanceFactory
import javax.inject.Provider

/**
 * Covers the unchecked Provider cast used when building the camera controller.
 */
@Suppress("UNCHECKED_CAST")
internal class AVCHostComponent(
    context: Context,
    tokenProvider: IxsafenTokenProvider,
    remoteConfig: IxsafenRemoteConfig,
    analytics: IxsafenAnalytics,
) : AVCComponent {
    /**
     * Built once here, and every get returns this same object.
     */
    private val schedulersProvider = InstanceFactory.create(SchedulersProvider())
    private val analyticsProvider = InstanceFactory.create(analytics)
    private val announcementServiceProvider = InstanceFactory.create(AnnouncementService(context))
    /**
     * Built on first use; after that, one CameraWrapper is shared by every fragment scope, every
     * camera controller and the surface size provider.
     */
    private val cameraWrapperProvider: Provider<CameraWrapper> = DoubleCheck.provider(Provider { CameraWrapper(context) })
    private val videoSettingsProvider = AVCHostModule_Companion_ProvideMotionVideoSettingsFactory.create(InstanceFactory.create(remoteConfig))
    /**
     * Each get builds a new RecorderWrapper, with the video settings read at that moment.
     */
    private val recorderWrapperProvider = Provider { RecorderWrapper(context, videoSettingsProvider.get()) }
    private val persistentRepositoryProvider = LocalPersistentRecorderSurfaceRepository_Factory.create(InstanceFactory.create(RawResourceReader(context)))
    /**
     * Also built anew on every get, pairing the recorder surface data read from raw resources with
     * the API level check.
     */
    private val isPersistentSurfaceSupportedProvider = Provider {
        IsPersistentSurfaceSupportedUseCase(persistentRepositoryProvider.get(), ApiLevelUtil_Factory.create().get())
    }
    /**
     * The base URL comes from a string resource, and the token is passed as a function rather than
     * a value read now.
     */
    private val fetcher = IxsafenFetcher(context.getString(R.string.ixsafen_api_base_url), tokenProvider::provideToken)

    /**
     * Fetched once when the host is built, so the demo-or-remote choice is fixed for the host's
     * life; the remote branch creates MotionApi on the shared fetcher only if that provider is
     * asked for.
     */
    val motionDataSource: MotionDataSource = `AVCHostModule_Companion_ProvideMotionDataSource$ixsafen_capture_sdk_core_releaseFactory`.create(
        InstanceFactory.create(tokenProvider),
        Provider { MotionDemoDataSource() },
        Provider { MotionRemoteDataSource(AVCHostModule_Companion_ProvideMotionApiFactory.create(InstanceFactory.create(fetcher)).get()) },
    ).get()

    /**
     * Created eagerly, once per host.
     */
    private val micAvailabilityHelperProvider = InstanceFactory.create(MicAvailabilityHelper(context))
    private val audioFocusHelperProvider = InstanceFactory.create(AudioFocusHelper(context))

    /**
     * Each create gives a new fragment scope, and because FragmentComponent is an inner class it
     * reuses the host's providers.
     */
    override fun activeVideoCaptureFragmentComponentFactory() = object : ActiveVideoCaptureFragmentComponent.Factory {
        override fun create(shouldUseMlKit: Boolean): ActiveVideoCaptureFragmentComponent = FragmentComponent(shouldUseMlKit)
    }

    private inner class FragmentComponent(shouldUseMlKit: Boolean) : ActiveVideoCaptureFragmentComponent {
        /**
         * One detector per fragment scope, shared by the camera controller and the view model.
         */
        private val faceDetectorProvider = DoubleCheck.provider(
            ActiveVideoCaptureFragmentModule_Companion_ProvideFaceDetectorFactory.create(
                InstanceFactory.create(shouldUseMlKit), Provider { MotionFaceDetectorFactory() },
            )
        )
        /**
         * One controller per fragment scope, combining the shared camera wrapper, a new recorder,
         * the surface support check, the detector, the view finder helper and the schedulers.
         */
        private val cameraControllerProvider: Provider<IxsafenCameraController> = DoubleCheck.provider(
            Provider<IxsafenCameraController> {
                IxsafenCameraControllerImpl_Factory.create(
                    cameraWrapperProvider, recorderWrapperProvider, isPersistentSurfaceSupportedProvider, faceDetectorProvider,
                    CameraViewFinderHelper_Factory.create() as Provider<CameraViewFinderHelper>, schedulersProvider,
                ).get()
            }
        )
        /**
         * Shared by the view model and the fragment, so both drive the same head-turn state.
         */
        private val headTurnGuidanceViewModelProvider = DoubleCheck.provider(Provider { HeadTurnGuidanceViewModel() })
        /**
         * The view-model factory gets the same controller, detector and head-turn view model as
         * the fragment, while OvalRect and the three mappers are built anew on each get.
         */
        private val viewModelFactoryProvider = ActiveVideoCaptureViewModelImpl_Factory_Impl.create(
            ActiveVideoCaptureViewModelImpl_Factory.create(
                Provider { OvalRect() }, faceDetectorProvider, cameraControllerProvider, AvcTimer_Factory.create(schedulersProvider),
                headTurnGuidanceViewModelProvider, Provider { ToFaceAlignmentMapper() }, Provider { ToFaceAlignmentFeedbackMapper() },
                Provider { ToFaceAlignmentFeedbackAccessibilityMapper() }, announcementServiceProvider, analyticsProvider,
                schedulersProvider, micAvailabilityHelperProvider, audioFocusHelperProvider,
            )
        )

        override fun inject(fragment: ActiveVideoCaptureFragment) {
            // Arguments are positional and must follow the injector's parameter order; the two
            // AvcTimer arguments have the same type, so swapping them would still compile. Each
            // get makes a new HapticFeedback.
            ActiveVideoCaptureFragment_MembersInjector.create(
                SurfaceSizeProvider_Factory.create(cameraWrapperProvider), cameraControllerProvider, headTurnGuidanceViewModelProvider,
                schedulersProvider, analyticsProvider, Provider { HapticFeedback() }, AvcTimer_Factory.create(schedulersProvider),
                AvcTimer_Factory.create(schedulersProvider), announcementServiceProvider, viewModelFactoryProvider,
            ).injectMembers(fragment)
        }
    }
}
