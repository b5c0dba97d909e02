/*
 * Logs every kind of PubNub subscribe event at debug level and passes only published messages on
 * to subclasses. When PubNub calls message, the channel, publisher and content are logged on the
 * calling thread. The message is then posted to the main looper, where deliverMessage reads the
 * payload as a string and calls the abstract handleMessage. Subclasses therefore always receive
 * handleMessage on the main thread, and may still override the other open callbacks.
 */
package app.realtime.decrypt

import android.os.Handler
import android.os.Looper
import app.ui.logDebug
import com.pubnub.api.PubNub
import com.pubnub.api.callbacks.SubscribeCallback
import com.pubnub.api.models.consumer.PNStatus
import com.pubnub.api.models.consumer.objects_api.channel.PNChannelMetadataResult
import com.pubnub.api.models.consumer.objects_api.membership.PNMembershipResult
import com.pubnub.api.models.consumer.objects_api.uuid.PNUUIDMetadataResult
import com.pubnub.api.models.consumer.pubsub.PNMessageResult
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult
import com.pubnub.api.models.consumer.pubsub.PNSignalResult
import com.pubnub.api.models.consumer.pubsub.files.PNFileEventResult
import com.pubnub.api.models.consumer.pubsub.message_actions.PNMessageActionResult

abstract class BasePubNubListener : SubscribeCallback() {

    /**
     * The log helper belongs to the companion, so all listener instances share one logger.
     */
    companion object PubNubLogger {
        private fun log(message: String) {
            logDebug(this, "Status callback: $message")
        }
    }

    /**
     * Bound to the main looper, so posted work runs on the main thread whichever thread PubNub
     * delivered the event on.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun channel(pubnub: PubNub, pnChannelMetadataResult: PNChannelMetadataResult) {
        log("UUid callback: $pnChannelMetadataResult")
    }

    override fun file(pubnub: PubNub, pnFileEventResult: PNFileEventResult) {
        log("File callback: $pnFileEventResult")
    }

    override fun membership(pubnub: PubNub, pnMembershipResult: PNMembershipResult) {
        log("Membership callback: $pnMembershipResult")
    }

    /**
     * Final, so a subclass cannot skip the main-thread hand-off; it implements handleMessage
     * instead.
     */
    final override fun message(pubnub: PubNub, pnMessageResult: PNMessageResult) {
        log("Message channel: ${pnMessageResult.channel}")
        log("Message publisher: ${pnMessageResult.publisher}")
        log("Message content: ${pnMessageResult.message}")
        // Hand the message over on the main thread
        mainHandler.post { deliverMessage(pnMessageResult) }
    }

    override fun messageAction(pubnub: PubNub, pnMessageActionResult: PNMessageActionResult) {
        log("Message action callback: $pnMessageActionResult")
    }

    override fun presence(pubnub: PubNub, pnPresenceEventResult: PNPresenceEventResult) {
        log("Presence channel: ${pnPresenceEventResult.channel}")
        log("Presence event: ${pnPresenceEventResult.event}")
        log("Presence uuid: ${pnPresenceEventResult.uuid}")
    }

    override fun signal(pubnub: PubNub, pnSignalResult: PNSignalResult) {
        log("Signal callback: $pnSignalResult")
    }

    override fun status(pubnub: PubNub, pnStatus: PNStatus) {
        log("Status callback: $pnStatus")
    }

    override fun uuid(pubnub: PubNub, pnUUIDMetadataResult: PNUUIDMetadataResult) {
        log("uuid callback: $pnUUIDMetadataResult")
    }

    /**
     * Called on the main thread, once per received message, with the payload text.
     */
    abstract fun handleMessage(message: String)

    private fun deliverMessage(pnMessageResult: PNMessageResult) {
        // The payload is read with Gson's asString, which works only when the publisher sent a
        // JSON string primitive; an object or array payload throws here on the main thread.
        val message  = pnMessageResult.message.asString
        handleMessage(message)
    }
}
