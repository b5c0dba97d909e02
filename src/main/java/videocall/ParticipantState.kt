/*
 * Two participant states, with nothing in between.
 */
package videocall

enum class ParticipantState { CONNECTED, DISCONNECTED }
