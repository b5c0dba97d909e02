/*
 * Holds operations in a priority-ordered TreeSet and runs READY ones highest first. add links each
 * operation to the queue and, when started, drains at once. drain takes the lock, dispatches the
 * best READY operation and repeats until none is ready. Cancellable operations are launched on the
 * scope when one exists; all others run inline on the draining thread.
 */
package operations

import java.util.TreeSet
import java.util.concurrent.locks.ReentrantLock
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import operations.OperationStatus.*

// Drain-on-push priority queue.
// null scope means no parent CoroutineScope (operation will not be executed in suspend).
open class OperationQueue(private var started: Boolean = true, private val scope: CoroutineScope? = null, private val dispatcher: CoroutineDispatcher = Dispatchers.Default) {
    private val pending = TreeSet<Operation>()
    private val lock = ReentrantLock()
    fun add(operation: Operation) {
        pending.add(operation)
        operation.setQueue(this)
        if (started) drain()
    }
    private fun pollReady(): Operation? {
        // Descending order yields the largest priority first. Operations that are not READY are
        // skipped and stay pending.
        val iterator = pending.descendingIterator()
        while (iterator.hasNext()) {
            val o = iterator.next()
            if (o.getStatus() == READY) {
                iterator.remove()
                return o
            }
        }
        return null
    }

    private fun dispatch(operation: Operation) {
        if (operation.isCancellable() && scope != null) {
            // launch returns at once, so drain moves on without waiting for the operation to
            // finish.
            scope.launch(dispatcher) { operation.executeSuspend() }
        } else {
            operation.execute()
        }
    }

    fun drainIfIdle() {
        // isLocked is true while any thread, including this one mid-drain, holds the lock. An
        // operation freed by an inline dispatch is found by the recursive drain that follows it.
        if (!lock.isLocked) drain()
    }

    fun drain() {
        // A drain on another thread makes this a no-op. The same thread re-enters, because
        // ReentrantLock counts holds.
        if (!lock.tryLock()) return
        val next = pollReady()
        next?.also {
            dispatch(it)
            // Each recursion level adds one hold, and each level releases one, so the count
            // returns to zero.
            drain()
        }
        lock.unlock()
    }
}
