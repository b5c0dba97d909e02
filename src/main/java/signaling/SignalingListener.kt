/*
 * A fun interface, so a Kotlin lambda converts to it, as WaitingRoomFragment does.
 */
package signaling

fun interface SignalingListener {
    fun onArrived()
}
