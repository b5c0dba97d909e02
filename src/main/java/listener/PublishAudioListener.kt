/*
 * Told, without arguments, that the published audio state changed.
 */
package listener

fun interface PublishAudioListener {
    fun onPublishAudioChanged()
}
