/*
 * Subclasses receive each PubNub message after DecryptionManager decrypts it, as JSON or as an API
 * error, through two abstract callbacks that are both called on the main thread.
 */
package app.realtime.decrypt

import com.gardafen.members.sdk.api.ApiError as Error
import org.json.JSONObject

abstract class DecryptingPubNubListener(
    private val decryptManager: DecryptionManager
) : BasePubNubListener() {

    override fun handleMessage(message: String) {
        decryptManager.decryptMessage(
            encryptedMessage = message,
            onSuccess = ::onDecryptedMessageReceived,
            onError = ::onDecryptionError
        )
    }

    abstract fun onDecryptedMessageReceived(json: JSONObject)
    abstract fun onDecryptionError(error: Error)
}
