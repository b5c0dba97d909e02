/*
 * Base unit of work whose status moves only along the OperationStatus transitions and is reported
 * to listeners in registration order. addDependency puts it in NOT_READY and registers a
 * DependencyListener on the dependency. When the dependency reaches the wanted status, the entry
 * is dropped. Once none remain, the operation becomes READY and asks its queue to drain. The queue
 * then calls execute or executeSuspend, which marks it EXECUTING and applies the status returned
 * by the subclass.
 */
package operations

import operations.OperationStatus.*

abstract class Operation: Comparable<Operation> {

    enum class Priority(val value: Int) {
        HIGHEST(10), HIGH(7), NORMAL(5), LOW(2), LOWEST(0)
    }

    private var queue: OperationQueue? = null
    private var status: OperationStatus = READY
    private val priority: Priority = Priority.NORMAL
    // Maps each unsatisfied dependency to the status it must reach.
    private val dependencies = mutableMapOf<Operation, OperationStatus>()
    private val listeners: MutableList<Listener> = mutableListOf()
    private var cancellable = false

    fun interface Listener {
        fun onStatusChanged(status: OperationStatus)
    }

    // Only when this is true, and the queue has a scope, is the operation run through
    // executeSuspend.
    open fun isCancellable(): Boolean = cancellable

    private class DependencyListener(private val desiredStatus: OperationStatus, private val operation: Operation, private val dependency: Operation): Listener {
        override fun onStatusChanged(status: OperationStatus) {
            if (status == desiredStatus) {
                operation.removeListener(this)
                // Drops the satisfied dependency so tryMarkReady can see an empty map.
                operation.dependencies.remove(dependency)
                operation.tryMarkReady()
            }
        }
    }

    private fun tryMarkReady() {
        // With two dependencies, satisfying one leaves an entry, so the operation stays NOT_READY
        // until the second is met.
        if (this.status == NOT_READY && this.dependencies.isEmpty()) {
            transitionTo(READY)
            // With no queue set yet, the operation only becomes READY and waits for a later drain.
            queue?.drainIfIdle()
        }
    }

    private fun notifyListeners(newStatus: OperationStatus) {
        listeners.forEach { l ->
            l.onStatusChanged(newStatus)
        }
    }

    private fun checkCompleted() {
        if (!status.isTerminal()) {
            throw IllegalStateException(
                "Operation completed with status $status instead of completion status."
            )
        }
    }

    private fun markExecuting() {
        this.transitionTo(EXECUTING)
    }

    private fun transitionTo(newStatus: OperationStatus) {
        // Only moves listed in validTransitions pass. For example, READY to SUCCESS throws, and
        // terminal statuses have no entry, so any change after completion throws.
        if (!status.canTransitionTo(newStatus)) {
            throw IllegalStateException("Illegal operation status transition from $status to $newStatus")
        }
        status = newStatus
        // Listeners run after the field is set, so getStatus inside a listener already returns the
        // new status.
        notifyListeners(newStatus)
    }

    fun addDependency(dependency: Operation, desiredStatus: OperationStatus) {
        // A dependency already at the desired status records nothing and leaves the status as it
        // is. One that never reaches it keeps this operation NOT_READY.
        if (dependency.status != desiredStatus) {
            dependencies[dependency] = desiredStatus
            transitionTo(NOT_READY)
            dependency.addListener(DependencyListener(desiredStatus, this, dependency))
        }
    }

    override fun compareTo(other: Operation): Int { return this.comparePriority(other)}

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }
    fun comparePriority(other: Operation): Int {
        // A higher priority value sorts larger: HIGH(7) against LOW(2) gives 5. Distinct
        // operations of equal priority give -1, so the queue's TreeSet never treats them as
        // duplicates and keeps both.
        return if (this === other) 0
        else {
            return if (this.getPriority() != other.getPriority()) {
                this.getPriority().value - other.getPriority().value
            } else -1
        }
    }
    // The field is always NORMAL, so a different priority comes only from overriding this.
    open fun getPriority() = priority
    fun getStatus(): OperationStatus = this.status
    fun setQueue(queue: OperationQueue) {
        this.queue = queue
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    protected abstract fun resolveStatus(): OperationStatus

    // Subclasses that can be dispatched through executeSuspend must override this.
    protected open suspend fun awaitStatus(): OperationStatus {
        throw UnsupportedOperationException("method not defined")
    }

    // Blocking path: the subclass result is applied through transitionTo, so it must be a status
    // reachable from EXECUTING.
    fun execute() {
        markExecuting()
        transitionTo(resolveStatus())
        checkCompleted()
    }

    suspend fun executeSuspend() {
        markExecuting()
        transitionTo(awaitStatus())
        checkCompleted()
    }
}
