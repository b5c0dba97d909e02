package app.pointer

import app.geometry.Offset

/**
 * A pointer that was reported with the event.
 */
data class PointerInputEventData(
        val id: PointerId,
        val uptime: Long,
        val positionOnScreen: Offset,
        val position: Offset,
        val down: Boolean,
        val type: PointerType,
        val issuesEnterExit: Boolean,
        val historical: List<HistoricalPointerInputEventData>,
        val scrollDelta: Offset
)
