/*
 * Extension helpers that wrap each ConnectorLifecycle state object as the exception of a failed
 * Result, so a state can travel through Result-returning code; none of them returns success.
 */
package app.session.join

import connector.ConnectorLifecycle

fun ConnectorLifecycle.idleState(): Result<Unit> {
    return Result.failure(ConnectorLifecycle.IdleState())
}

fun ConnectorLifecycle.connectingState(): Result<Unit> {
    return Result.failure(ConnectorLifecycle.ConnectingState())
}

fun ConnectorLifecycle.connectedState(): Result<Unit> {
    return Result.failure(ConnectorLifecycle.ConnectedState())
}

fun <T> ConnectorLifecycle.failedState(): Result<T> {
    return Result.failure(ConnectorLifecycle.FailedState())
}
