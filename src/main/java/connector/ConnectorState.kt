/*
 * Lists the five states a connector can report.
 */
package connector

enum class ConnectorState { IDLE, RUNNING, FINISHED, ABORTED, FAILED }
