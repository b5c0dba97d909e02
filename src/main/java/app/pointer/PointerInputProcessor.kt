package app.pointer

import app.layout.HitTestResult
import app.layout.LayoutNode

/**
 * Given a [LayoutNode] (for layout information) and [PointerInputEvent]s (for pointer
 * event information) will decide what the pointers are interacting with and dispatches
 * the changes of the pointers to it.
 */
class PointerInputProcessor(val root : LayoutNode) {
    /**
     * The tracker is built once from the root's coordinates, so hit paths across events are kept
     * relative to this root.
     */
    private val changeTracker = HitPathTracker(root.coordinates)
    private val pointerTracker = PointerInputChangeEventProducer()

    // Object to store the hit path temporarily as there are multiple pointers to be hit tested per
    // event and this is a performance critical location. If something is added to this list, it
    // must be removed before anyone else gets it.
    private val hitPath = HitTestResult()

    /**
     * @param pointerEvent The event with all the relevant information about the pointers
     *       present and their relation to [LayoutNode]s
     *
     * @param positionCalculator used by the [LayoutNode]s to transform the pointer to local
     *      coordinates.
     *
     * @param isInBounds passed on when the changes are dispatched.
     *
     * @return whether the changes were dispatched to anything and whether any movement
     *      was consumed.
     */
    fun process(pointerEvent: PointerInputEvent,
                positionCalculator: PositionCalculator,
                isInBounds: Boolean): ProcessResult {
        // Turns the event into the changes of each of its pointers.
        val internalPointerEvent = pointerTracker.produce(pointerEvent, positionCalculator)

        // If any pointer is down or was down before, only the pointers that just went down
        // are hit tested.
        val isInMotion = internalPointerEvent.changes.values.any { it.pressed || it.previousPressed }
        // Pass through the hit path to populate.
        for (mutableData in internalPointerEvent.changes.values) {
            // While any pointer is pressed, only pointers that just went down are hit tested;
            // others keep the paths already added. With nothing pressed, such as hover, every
            // pointer is hit tested on each event.
            if (!isInMotion || mutableData.changedToDownIgnoreConsumed()) {
                val isTouchEvent = mutableData.type == PointerType.Touch
                root.hitTest(mutableData.position, hitPath, isTouchEvent)
                // hitPath is shared across pointers, so it must be emptied after each use; an
                // empty result has nothing to clear.
                if (!hitPath.isEmpty()) {
                    // Add the pointer to the change tracker.
                    changeTracker.addHitPath(mutableData.id, hitPath)

                    // Clear the list so we can reuse it.
                    hitPath.clear()
                }
            }
        }

        // Runs before dispatchChanges so the dispatch sees the pruned hit paths.
        changeTracker.removeDetachedPointerInputFilters()
        val dispatchedToSomething = changeTracker.dispatchChanges(internalPointerEvent, isInBounds)

        // When the event suppresses movement consumption, consumed position changes are never
        // reported.
        val anyMovementConsumed = if (internalPointerEvent.suppressMovementConsumption) {
            false
        } else {
            internalPointerEvent.changes.values.any { it.consumed.positionChange }
        }

        return ProcessResult(dispatchedToSomething, anyMovementConsumed)
    }

    /**
     * Clears pointer history before cancelling, so the next event's pointers start with no
     * previous state.
     */
    fun reset() {
        pointerTracker.clear()
        changeTracker.processCancel()
    }
}
