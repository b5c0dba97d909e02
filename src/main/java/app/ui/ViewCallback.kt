/*
 * Receives notice when a view, by ID, is shown or updated.
 */
package app.ui

interface ViewCallback {
    fun onShowView(id: Int, elevation: Float, duration: Long?)
    fun onViewUpdated(id: Int, duration: Long?)
}
