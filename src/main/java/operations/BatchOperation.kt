/*
 * Runs a list of child operations from createOperations through a new, unstarted OperationQueue
 * and turns their statuses into one status for itself. The blocking path drains on the caller's
 * thread, while awaitStatus drains inside a coroutineScope so launched children finish before
 * statuses are read. The first child, in creation order, that is FAILED or CANCELLED decides the
 * result; otherwise it is SUCCESS.
 */
package operations

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.Dispatchers
import operations.OperationStatus.*

// Special operation type for running other operations.
abstract class BatchOperation: Operation() {
    private val dispatcher = Dispatchers.Default
    // Keeps every child given to the queue so computeStatus can read their statuses after
    // draining.
    private val operations = mutableListOf<Operation>()
    private fun runOperations(parentScope: CoroutineScope? = null) {
        // started = false stops add from draining per child, so every child is queued before the
        // first drain.
        val queue = OperationQueue(started = false, parentScope, createDispatcher())
        createOperations().forEach { o ->
            operations.add(o)
            queue.add(o)
        }
        queue.drain()
    }

    private fun computeStatus(): OperationStatus {
        operations.forEach { o ->
            if (o.getStatus() == FAILED) return FAILED
            if (o.getStatus() == CANCELLED) return CANCELLED
        }
        return SUCCESS
    }

    final override fun resolveStatus(): OperationStatus {
        runOperations()
        return computeStatus()
    }

    final override suspend fun awaitStatus(): OperationStatus {
        // coroutineScope returns only after all coroutines launched on it complete.
        coroutineScope {
            runOperations(this)
        }
        return computeStatus()
    }

    protected abstract fun createDispatcher(): CoroutineDispatcher
    protected abstract fun createOperations(): List<Operation>
}
