/*
 * Groups a token, a target url and an interval used for pinging.
 */
package app.conference.data

data class PingData(
    val token: String,
    val url: String,
    val interval: Long
)
