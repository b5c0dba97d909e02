/*
 * Audio and video publish flags; isVideoCall defaults to true when omitted.
 */
package session

data class ConnectProperties(val isPublishAudio: Boolean, val isPublishVideo: Boolean, val isVideoCall: Boolean = true)
