package app.session.join

import bh.ConnectorLifecycle

/**
 * Each state helper wraps the state as the failure of a Result, so callers read the state via
 * exceptionOrNull rather than a success value.
 */
fun ConnectorLifecycle.idleState(): Result<Unit> {
    return Result.failure(ConnectorLifecycle.IdleState())
}

fun ConnectorLifecycle.connectingState(): Result<Unit> {
    return Result.failure(ConnectorLifecycle.ConnectingState())
}

fun ConnectorLifecycle.connectedState(): Result<Unit> {
    return Result.failure(ConnectorLifecycle.ConnectedState())
}

fun ConnectorLifecycle.failedState(): Result<Unit> {
    return Result.failure(ConnectorLifecycle.FailedState())
}
