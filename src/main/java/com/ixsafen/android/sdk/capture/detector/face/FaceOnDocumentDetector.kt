/*
 * Finds a face on a document bitmap and reports its rect, or null, through a callback.
 */
package com.ixsafen.android.sdk.capture.detector.face

import android.graphics.Bitmap
import com.ixsafen.android.sdk.capture.internal.util.IxsafenRectF

interface FaceOnDocumentDetector {
    fun detect(documentImage: Bitmap, onResult: (IxsafenRectF?) -> Unit)

    fun close()
}
