/*
 * A callback that gets either the loaded Bitmap or a failure call.
 */
package app.image

import android.graphics.Bitmap

/** Told on the main thread whether an image loaded. */
interface ImageLoadCallback {
    fun onLoaded(bitmap: Bitmap)
    fun onFailed()
}
