package com.ixsafen.android.sdk.capture.detector.barcode

import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage

interface BarcodeDetector {
    fun detect(image: InputImage, onResult: (List<Barcode>) -> Unit)

    fun close()
}
