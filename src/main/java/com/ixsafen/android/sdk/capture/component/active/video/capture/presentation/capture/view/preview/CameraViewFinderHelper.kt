/*
 * Turns a YUV_420_888 camera Image into an upright Bitmap: it copies the planes into NV21 byte
 * order, compresses that to JPEG at quality 80, decodes the result and rotates it by the sensor
 * orientation.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.view.preview

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import android.media.Image
import java.io.ByteArrayOutputStream

open class CameraViewFinderHelper {
    open fun toBitmap(image: Image, rotationDegrees: Int): Bitmap {
        val nv21 = toNv21(image)
        val out = ByteArrayOutputStream()
        YuvImage(nv21, ImageFormat.NV21, image.width, image.height, null)
            .compressToJpeg(Rect(0, 0, image.width, image.height), JPEG_QUALITY, out)
        val bytes = out.toByteArray()
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // When no rotation is needed, no second bitmap is made.
        if (rotationDegrees == 0) return bitmap
        val matrix = Matrix().apply { postRotate(rotationDegrees.toFloat()) }
        // Filtering smooths the rotated pixels; for 90 or 270 degrees the width and height swap,
        // so 640x480 becomes 480x640.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    private fun toNv21(image: Image): ByteArray {
        val width = image.width
        val height = image.height
        // The NV21 buffer holds a full Y plane plus interleaved V and U samples at quarter
        // resolution each; 640x480 gives 307200 + 153600 = 460800 bytes.
        val out = ByteArray(width * height * 3 / 2)
        val y = image.planes[0]
        var pos = 0
        for (row in 0 until height) for (col in 0 until width) {
            // Indexing by rowStride and pixelStride skips row padding and handles any pixel
            // spacing in the plane.
            out[pos++] = y.buffer.get(row * y.rowStride + col * y.pixelStride)
        }
        val u = image.planes[1]
        val v = image.planes[2]
        // NV21 interleaves chroma with V first and then U, one pair for each 2x2 block of pixels.
        for (row in 0 until height / 2) for (col in 0 until width / 2) {
            out[pos++] = v.buffer.get(row * v.rowStride + col * v.pixelStride)
            out[pos++] = u.buffer.get(row * u.rowStride + col * u.pixelStride)
        }
        return out
    }

    private companion object {
        const val JPEG_QUALITY = 80
    }
}
