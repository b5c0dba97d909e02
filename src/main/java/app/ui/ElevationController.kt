/*
 * Keeps the elevation of each shown view by id and tells the callback to move by the negative of
 * the largest one still stored. onShowView adds or replaces an entry, onViewUpdated removes it,
 * and with no entries left the move is 0F.
 */
package app.ui

import android.util.SparseArray
import androidx.core.util.valueIterator

internal class ElevationController(private val elevationCallback: ElevationCallback) : ViewCallback {
    private val elevations = SparseArray<Float>()
    override fun onShowView(id: Int, elevation: Float, duration: Long?) {
        elevations.put(id, elevation)
        // Example: with id 1 at 4F and id 2 at 10F, moveView gets -10F; after id 2 is removed, it
        // gets -4F.
        val max = elevations.valueIterator().asSequence().maxByOrNull { it } ?: 0F
        elevationCallback.moveView(-max, duration)
    }

    override fun onViewUpdated(id: Int, duration: Long?) {
        elevations.remove(id)
        val max = elevations.valueIterator().asSequence().maxByOrNull { it } ?: 0F
        elevationCallback.moveView(-max)
    }

    interface ElevationCallback {
        fun moveView(elevation: Float, duration: Long? = null)
    }
}
