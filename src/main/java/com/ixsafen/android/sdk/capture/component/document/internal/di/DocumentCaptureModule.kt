/*
 * Chooses detector implementations by whether Google Play services reports SUCCESS. Each provider
 * receives both candidates as dagger Lazy, so only the chosen one is ever created.
 */
package com.ixsafen.android.sdk.capture.component.document.internal.di

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.ixsafen.android.sdk.capture.detector.barcode.BarcodeDetector
import com.ixsafen.android.sdk.capture.detector.face.FaceOnDocumentDetector
import dagger.Lazy

/**
 * Any status other than SUCCESS, such as missing, outdated or disabled, counts as unavailable.
 */
internal fun isGooglePlayServicesAvailable(context: Context) =
    GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS

internal class DocumentCaptureModule {
    companion object {
        fun provideBarcodeDetector(context: Context, google: Lazy<BarcodeDetector>, empty: Lazy<BarcodeDetector>): BarcodeDetector =
            if (isGooglePlayServicesAvailable(context)) google.get() else empty.get()

        fun provideFaceOnDocumentDetector(
            context: Context,
            google: Lazy<FaceOnDocumentDetector>,
            empty: Lazy<FaceOnDocumentDetector>,
        ): FaceOnDocumentDetector = if (isGooglePlayServicesAvailable(context)) google.get() else empty.get()

        /**
         * Returns an ML Kit barcode client with default options.
         */
        fun provideMlKitBarcodeScanner(): BarcodeScanner = BarcodeScanning.getClient()
    }
}
