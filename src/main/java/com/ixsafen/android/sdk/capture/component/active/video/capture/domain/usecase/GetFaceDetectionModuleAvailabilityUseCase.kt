/*
 * Asks Google Play services whether the modules that the given ML Kit face detector needs are
 * installed, and reports the answer as a single Boolean.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.domain.usecase

import com.google.android.gms.common.moduleinstall.ModuleInstallClient
import com.google.mlkit.vision.face.FaceDetector
import io.reactivex.rxjava3.core.Single

class GetFaceDetectionModuleAvailabilityUseCase(
    private val installClient: ModuleInstallClient,
    private val faceDetectionModel: FaceDetector,
) {
    operator fun invoke(): Single<Boolean> = Single.create { emitter ->
        installClient.areModulesAvailable(faceDetectionModel)
            .addOnSuccessListener { emitter.onSuccess(it.areModulesAvailable()) }
            .addOnFailureListener { emitter.onSuccess(false) }
    }
}
