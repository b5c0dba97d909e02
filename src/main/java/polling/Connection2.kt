/*
 * A connection that can be aborted through abort2.
 */
package polling

interface Connection2 {
    fun abort2()
}
