/*
 * A functional interface, so a Kotlin lambda can handle the failure.
 */
package app.image

/** Told when an image could not be loaded. */
fun interface ImageLoadListener {
    fun onFailure()
}
