/*
 * Describes a participant and its streams; displayName returns name unless an implementation
 * overrides it.
 */
package videocall

interface StreamInfo {
    val id: String
    val name: String
    val state: ParticipantState
    val connected: Boolean
    val available: Boolean
    val isSpeaking: Boolean
    fun displayName(): String = name
    fun hasAudio(): Boolean
    fun streams(): List<StreamData>
}
