/*
 * Single-method callback for the end of a session, so a lambda can implement it.
 */
package call

fun interface SessionEndListener {
    fun onSessionEnded()
}
