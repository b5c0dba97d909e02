/*
 * All fields default to empty; WaitingRoomFragment sets the first six and leaves fallbackTag and
 * subTag empty.
 */
package session

data class SessionConfig(
    val adapterName: String = "",
    val apiKey: String = "",
    val sessionId: String = "",
    val token: String = "",
    val accessToken: String = "",
    val tag: String = "",
    val fallbackTag: String = "",
    val subTag: String = "",
)
