/*
 * A single string map, shared process-wide through a static field.
 */
package app.screens

object FilterState {
    @JvmField val values = HashMap<String, String>()
}
