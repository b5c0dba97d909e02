/*
 * Callback-based barcode detection on an ML Kit image. close releases the detector.
 */
package com.ixsafen.android.sdk.capture.detector.barcode

import com.google.mlkit.vision.common.InputImage

interface BarcodeDetector {
    fun detect(image: InputImage, onResult: (List<String>) -> Unit)

    fun close()
}
