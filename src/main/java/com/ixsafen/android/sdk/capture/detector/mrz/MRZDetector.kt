/*
 * Callback-based MRZ text detection on a document bitmap. close releases the detector.
 */
package com.ixsafen.android.sdk.capture.detector.mrz

import android.graphics.Bitmap

interface MRZDetector {
    fun detect(documentImage: Bitmap, onResult: (List<String>) -> Unit)

    fun close()
}
