/*
 * Hands out the applicant id given at construction, CameraX's process camera provider as a future,
 * and an ML Kit barcode scanner with default options.
 */
package com.ixsafen.android.sdk.capture.common.di

import android.content.Context
import androidx.camera.lifecycle.ProcessCameraProvider
import com.google.common.util.concurrent.ListenableFuture
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScanning

class SdkModule(private val applicantId: String) {
    fun provideApplicantId(): String = applicantId

    fun provideCameraProvider(context: Context): ListenableFuture<ProcessCameraProvider> = ProcessCameraProvider.getInstance(context)

    fun provideMlKitBarcodeScanner(): BarcodeScanner = BarcodeScanning.getClient()
}
