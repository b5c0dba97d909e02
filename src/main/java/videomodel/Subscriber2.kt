/*
 * A participant and its streams; isMuted is computed as the inverse of hasAudio.
 */
package videomodel

data class Subscriber2(
    val id: String,
    val isLocal: Boolean,
    val name: String,
    val isSpeaking: Boolean,
    val hasAudio: Boolean,
    val streams: List<Stream2>,
) {
    val isMuted: Boolean get() = !hasAudio
}
