/*
 * Assembles the camera controller from six inputs taken from their providers: a camera wrapper, a
 * recorder wrapper, the persistent-surface support use case, a face detector, a view-finder helper
 * and the schedulers. It passes them to the IxsafenCameraControllerImpl constructor. create()
 * stores the providers, get() resolves them on each call, and newInstance() serves callers that
 * already hold the values. FaceDetectorAvc is the type the fragment module's face detector factory
 * produces, so the detector the controller receives depends on how that binding is wired.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera;

import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.camerawrapper.CameraWrapper;
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.facedetector.FaceDetectorAvc;
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.recorder.RecorderWrapper;
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.recorder.persistentsurface.IsPersistentSurfaceSupportedUseCase;
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.view.preview.CameraViewFinderHelper;
import com.ixsafen.android.sdk.capture.internal.util.SchedulersProvider;
import javax.inject.Provider;

import dagger.internal.Factory;

/**
 * Builds IxsafenCameraControllerImpl from its six collaborators. Unlike the module factories, it
 * calls the constructor directly, so there is no null check on the result.
 */
public final class IxsafenCameraControllerImpl_Factory implements Factory<IxsafenCameraControllerImpl> {
    private final Provider<CameraWrapper> cameraWrapperProvider;

    private final Provider<RecorderWrapper> recorderWrapperProvider;

    /**
     * The use case instance, not a precomputed result, is what reaches the controller's
     * constructor.
     */
    private final Provider<IsPersistentSurfaceSupportedUseCase> isPersistentSurfaceSupportedUseCaseProvider;

    /**
     * Supplies the FaceDetectorAvc, which the fragment module's factory builds from a boolean and
     * a MotionFaceDetectorFactory.
     */
    private final Provider<FaceDetectorAvc> faceDetectorProvider;

    private final Provider<CameraViewFinderHelper> cameraViewFinderHelperProvider;

    /**
     * This field and newInstance's parameter share the name schedulersProvider, but this one is a
     * Provider of a SchedulersProvider that get() unwraps once per call.
     */
    private final Provider<SchedulersProvider> schedulersProvider;

    public IxsafenCameraControllerImpl_Factory(
            Provider<CameraWrapper> cameraWrapperProvider,
            Provider<RecorderWrapper> recorderWrapperProvider,
            Provider<IsPersistentSurfaceSupportedUseCase> isPersistentSurfaceSupportedUseCaseProvider,
            Provider<FaceDetectorAvc> faceDetectorProvider,
            Provider<CameraViewFinderHelper> cameraViewFinderHelperProvider,
            Provider<SchedulersProvider> schedulersProvider) {
        this.cameraWrapperProvider = cameraWrapperProvider;
        this.recorderWrapperProvider = recorderWrapperProvider;
        this.isPersistentSurfaceSupportedUseCaseProvider = isPersistentSurfaceSupportedUseCaseProvider;
        this.faceDetectorProvider = faceDetectorProvider;
        this.cameraViewFinderHelperProvider = cameraViewFinderHelperProvider;
        this.schedulersProvider = schedulersProvider;
    }

    @Override
    public IxsafenCameraControllerImpl get() {
        // Providers are read left to right in constructor-parameter order. Because newInstance
        // calls the constructor, every call yields a distinct controller even when the inputs are
        // shared.
        return newInstance(cameraWrapperProvider.get(), recorderWrapperProvider.get(), isPersistentSurfaceSupportedUseCaseProvider.get(), faceDetectorProvider.get(), cameraViewFinderHelperProvider.get(), schedulersProvider.get());
    }

    public static IxsafenCameraControllerImpl_Factory create(
            Provider<CameraWrapper> cameraWrapperProvider,
            Provider<RecorderWrapper> recorderWrapperProvider,
            Provider<IsPersistentSurfaceSupportedUseCase> isPersistentSurfaceSupportedUseCaseProvider,
            Provider<FaceDetectorAvc> faceDetectorProvider,
            Provider<CameraViewFinderHelper> cameraViewFinderHelperProvider,
            Provider<SchedulersProvider> schedulersProvider) {
        return new IxsafenCameraControllerImpl_Factory(cameraWrapperProvider, recorderWrapperProvider, isPersistentSurfaceSupportedUseCaseProvider, faceDetectorProvider, cameraViewFinderHelperProvider, schedulersProvider);
    }

    public static IxsafenCameraControllerImpl newInstance(CameraWrapper cameraWrapper,
            RecorderWrapper recorderWrapper,
            IsPersistentSurfaceSupportedUseCase isPersistentSurfaceSupportedUseCase,
            FaceDetectorAvc faceDetector, CameraViewFinderHelper cameraViewFinderHelper,
            SchedulersProvider schedulersProvider) {
        // The argument order must match the IxsafenCameraControllerImpl constructor. All six
        // parameters have distinct types, so a mismatched order fails to compile rather than
        // silently swapping collaborators.
        return new IxsafenCameraControllerImpl(cameraWrapper, recorderWrapper, isPersistentSurfaceSupportedUseCase, faceDetector, cameraViewFinderHelper, schedulersProvider);
    }
}
