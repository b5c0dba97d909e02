/*
 * Provider functions for the active video capture host: an install client for optional Play
 * services modules, a check for face-detection availability, the upload API and data source, and
 * the video settings from remote config.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.di.host

import android.content.Context
import com.google.android.gms.common.moduleinstall.ModuleInstall
import com.google.android.gms.common.moduleinstall.ModuleInstallClient
import com.google.mlkit.vision.face.FaceDetector
import com.ixsafen.android.sdk.capture.component.active.video.capture.data.demo.MotionDemoDataSource
import com.ixsafen.android.sdk.capture.component.active.video.capture.data.remote.MotionApi
import com.ixsafen.android.sdk.capture.component.active.video.capture.data.remote.MotionRemoteDataSource
import com.ixsafen.android.sdk.capture.component.active.video.capture.data.repository.MotionDataSource
import com.ixsafen.android.sdk.capture.component.active.video.capture.domain.usecase.GetFaceDetectionModuleAvailabilityUseCase
import com.ixsafen.android.sdk.capture.internal.config.IxsafenRemoteConfig
import com.ixsafen.android.sdk.capture.internal.token.IxsafenTokenProvider
import com.ixsafen.api.client.IxsafenFetcher
import com.ixsafen.api.client.data.SdkConfiguration

internal class AVCHostModule {
    companion object {
        /**
         * Returns the Play services client used to query and install optional modules.
         */
        fun provideModuleInstallClient(context: Context): ModuleInstallClient = ModuleInstall.getClient(context)

        fun provideFaceDetectionModuleAvailabilityUseCase(installClient: ModuleInstallClient, faceDetectionModel: FaceDetector) =
            GetFaceDetectionModuleAvailabilityUseCase(installClient, faceDetectionModel)

        /**
         * Uses MotionApi's default Json, which ignores unknown fields.
         */
        fun provideMotionApi(ixsafenFetcher: IxsafenFetcher) = MotionApi(ixsafenFetcher)

        /**
         * A demo token sends uploads to the local demo source and any other token to the server,
         * so demo sessions make no upload call.
         */
        fun provideMotionDataSource(
            ixsafenTokenProvider: IxsafenTokenProvider,
            motionDemoDataSource: MotionDemoDataSource,
            motionRemoteDataSource: MotionRemoteDataSource,
        ): MotionDataSource = if (ixsafenTokenProvider.isDemoToken()) motionDemoDataSource else motionRemoteDataSource

        /**
         * Reads the motion capture video settings from remote config each time it is called.
         */
        fun provideMotionVideoSettings(ixsafenRemoteConfig: IxsafenRemoteConfig): SdkConfiguration.MotionCapture.MotionVideoSettings =
            ixsafenRemoteConfig.motionCapture.videoSettings
    }
}
