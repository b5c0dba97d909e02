package operations

enum class OperationStatus {
    READY, NOT_READY, EXECUTING, CANCELLED, FAILED, SUCCESS;

    fun canTransitionTo(toState: OperationStatus): Boolean = isValidTransition(this, toState)

    /**
     * Terminal states have no outgoing transitions.
     */
    fun isTerminal(): Boolean {
        return listOf(CANCELLED, FAILED, SUCCESS).contains(this)
    }

    companion object {
        // set of legal transitions.
        // NOT_READY: waiting for dependencies to reach their desired status.
        // READY: no unsatisfied dependencies.
        // EXECUTING: taken by the queue as the highest priority ready operation.
        // completed: SUCCESS, CANCELLED, FAILED
        private val validTransitions = mapOf(
            NOT_READY to listOf(READY),
            READY to listOf(NOT_READY, EXECUTING),
            EXECUTING to listOf(CANCELLED, FAILED, SUCCESS)

        )

        /**
         * States absent from the map, which are the terminal ones, allow no transition.
         */
        fun isValidTransition(fromState: OperationStatus, toState: OperationStatus): Boolean {
            return validTransitions[fromState]?.contains(toState) ?:
                false
        }
    }
}
