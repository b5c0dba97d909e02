/*
 * Receives whether video output is now on or off.
 */
package listener

fun interface VideoOutputListener {
    fun onVideoOutputChanged(on: Boolean)
}
