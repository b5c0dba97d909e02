/*
 * Takes its status from an OperationResult built by the subclass: createResult on the blocking
 * path and computeResult on the suspend path. The first non-null result is stored and passed to
 * every ResultListener before Operation applies its status.
 */
package operations

// Operation whose result (status and data) is passed to its result listeners once set.
abstract class ResultOperation: Operation() {
    data class OperationResult(private val status: OperationStatus, private val data: Any?) {
        fun getData(): Any? = data
        fun getStatus(): OperationStatus = status
    }

    fun interface ResultListener {
        fun onResult(result: OperationResult)
    }

    /**
     * Receives results, separate from the status listeners in Operation.
     */
    private val listeners: MutableList<ResultListener> = mutableListOf()
    private var result: OperationResult? = null
    /**
     * The default throws, so a subclass run through execute must override it.
     */
    protected open fun createResult(): OperationResult { throw UnsupportedOperationException("method not defined") }
    protected abstract suspend fun computeResult(): OperationResult

    private fun notifyResultListeners(result: OperationResult) {
        listeners.forEach { l -> l.onResult(result) }
    }

    private fun setResult(newResult: OperationResult?) {
        // Later results are ignored, so listeners hear at most one result.
        if (newResult != null && this.result == null) {
            result = newResult
            notifyResultListeners(newResult)
        }
    }

    fun addOperationListener(listener: ResultListener) {
        listeners.add(listener)
    }

    final override fun resolveStatus(): OperationStatus {
        val r = this.createResult()
        // Listeners run before Operation applies the returned status, so inside onResult getStatus
        // still reports EXECUTING.
        setResult(r)
        return r.getStatus()
    }

    final override suspend fun awaitStatus(): OperationStatus {
        val r = this.computeResult()
        setResult(r)
        return r.getStatus()
    }


}
