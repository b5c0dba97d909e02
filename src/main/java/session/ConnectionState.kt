/*
 * Two values, connected or disconnected, with no state in between.
 */
package session

enum class ConnectionState { CONNECTED, DISCONNECTED }
