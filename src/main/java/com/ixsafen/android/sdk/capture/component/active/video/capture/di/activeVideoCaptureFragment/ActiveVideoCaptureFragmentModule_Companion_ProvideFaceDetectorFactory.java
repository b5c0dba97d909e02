/*
 * Supplies a FaceDetectorAvc by reading a boolean and a MotionFaceDetectorFactory from their
 * providers and handing both to ActiveVideoCaptureFragmentModule.Companion.provideFaceDetector.
 * The graph can keep the instance made by create() and call get(), or call the static
 * provideFaceDetector directly when it already holds the two values. Either way the result passes
 * Dagger's null check.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.di.activeVideoCaptureFragment;

import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.MotionFaceDetectorFactory;
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.facedetector.FaceDetectorAvc;
import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActiveVideoCaptureFragmentModule_Companion_ProvideFaceDetectorFactory implements Factory<FaceDetectorAvc> {
    private final Provider<Boolean> shouldUseMLKitProvider;

    private final Provider<MotionFaceDetectorFactory> motionFaceDetectorFactoryProvider;

    public ActiveVideoCaptureFragmentModule_Companion_ProvideFaceDetectorFactory(
            Provider<Boolean> shouldUseMLKitProvider,
            Provider<MotionFaceDetectorFactory> motionFaceDetectorFactoryProvider) {
        this.shouldUseMLKitProvider = shouldUseMLKitProvider;
        this.motionFaceDetectorFactoryProvider = motionFaceDetectorFactoryProvider;
    }

    @Override
    public FaceDetectorAvc get() {
        // Both providers are queried on every call, in argument order. The Boolean is unboxed at
        // this point, so a null from shouldUseMLKitProvider would throw a NullPointerException
        // before the module method runs.
        return provideFaceDetector(shouldUseMLKitProvider.get(), motionFaceDetectorFactoryProvider.get());
    }

    public static ActiveVideoCaptureFragmentModule_Companion_ProvideFaceDetectorFactory create(
            Provider<Boolean> shouldUseMLKitProvider,
            Provider<MotionFaceDetectorFactory> motionFaceDetectorFactoryProvider) {
        return new ActiveVideoCaptureFragmentModule_Companion_ProvideFaceDetectorFactory(shouldUseMLKitProvider, motionFaceDetectorFactoryProvider);
    }

    public static FaceDetectorAvc provideFaceDetector(boolean shouldUseMLKit,
            MotionFaceDetectorFactory motionFaceDetectorFactory) {
        // checkNotNullFromProvides throws a NullPointerException if the module returns null, so
        // callers of either path never receive a null detector.
        return Preconditions.checkNotNullFromProvides(ActiveVideoCaptureFragmentModule.Companion.provideFaceDetector(shouldUseMLKit, motionFaceDetectorFactory));
    }
}
