/*
 * Builds a GetFaceDetectionModuleAvailabilityUseCase from a Play services ModuleInstallClient and
 * an ML Kit FaceDetector. get() obtains both from their providers and delegates to the static
 * provide method. That method has AVCHostModule.Companion do the construction and rejects a null
 * result.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.di.host;

import com.google.android.gms.common.moduleinstall.ModuleInstallClient;
import com.google.mlkit.vision.face.FaceDetector;
import com.ixsafen.android.sdk.capture.component.active.video.capture.domain.usecase.GetFaceDetectionModuleAvailabilityUseCase;
import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AVCHostModule_Companion_ProvideFaceDetectionModuleAvailabilityUseCaseFactory implements Factory<GetFaceDetectionModuleAvailabilityUseCase> {
    private final Provider<ModuleInstallClient> installClientProvider;

    /**
     * Supplies the ML Kit FaceDetector that the use case receives together with the install
     * client.
     */
    private final Provider<FaceDetector> faceDetectionModelProvider;

    public AVCHostModule_Companion_ProvideFaceDetectionModuleAvailabilityUseCaseFactory(
            Provider<ModuleInstallClient> installClientProvider,
            Provider<FaceDetector> faceDetectionModelProvider) {
        this.installClientProvider = installClientProvider;
        this.faceDetectionModelProvider = faceDetectionModelProvider;
    }

    @Override
    public GetFaceDetectionModuleAvailabilityUseCase get() {
        // Arguments are evaluated left to right, so the install client is requested before the
        // detector on each call. Nothing is cached between calls in this class.
        return provideFaceDetectionModuleAvailabilityUseCase(installClientProvider.get(), faceDetectionModelProvider.get());
    }

    public static AVCHostModule_Companion_ProvideFaceDetectionModuleAvailabilityUseCaseFactory create(
            Provider<ModuleInstallClient> installClientProvider,
            Provider<FaceDetector> faceDetectionModelProvider) {
        return new AVCHostModule_Companion_ProvideFaceDetectionModuleAvailabilityUseCaseFactory(installClientProvider, faceDetectionModelProvider);
    }

    public static GetFaceDetectionModuleAvailabilityUseCase provideFaceDetectionModuleAvailabilityUseCase(
            ModuleInstallClient installClient, FaceDetector faceDetectionModel) {
        // A null from the module makes checkNotNullFromProvides throw here instead of passing null
        // on to callers.
        return Preconditions.checkNotNullFromProvides(AVCHostModule.Companion.provideFaceDetectionModuleAvailabilityUseCase(installClient, faceDetectionModel));
    }
}
