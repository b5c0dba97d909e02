/*
 * Holds one PubNub client and the settings it was built from, shared across the app. configure
 * must run before addListener or removeListener, which do nothing while no client exists. A change
 * of settings unsubscribes the old channel and builds a new client that subscribes to the new
 * channel at once. parseAction and parseWebsocketSettings read screen data to produce the action
 * and settings that callers pass on.
 */
package app.realtime.decrypt

import com.pubnub.api.PNConfiguration
import com.pubnub.api.PubNub
import com.pubnub.api.enums.PNReconnectionPolicy
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.data.Action
import com.gardafen.members.sdk.data.Screen
import com.gardafen.members.sdk.data.pubnub.PubNubSettings
import app.json.tryParseJSONProperty
import app.ui.alwaysEnabled
import app.ui.getScreenDataValue
import app.ui.logError
import app.ui.parseAction
import org.json.JSONObject
import res.StringIds

object PubNubManager {

    /**
     * Stays null until configure succeeds.
     */
    private var pubNub: PubNub? = null

    private var settings: PubNubSettings? = null

    @JvmStatic
    fun addListener(basePubNubListener: BasePubNubListener) {
        // The listener is attached only to the current client; a client created by a later
        // configure does not receive it.
        pubNub?.addListener(basePubNubListener)
    }

    private fun buildConfiguration(settings: PubNubSettings): PNConfiguration {
        return PNConfiguration(settings.channel).apply {
            this.authKey = settings.authKey
            this.subscribeKey = settings.subscriberKey
            // Lost connections are retried using the SDK's linear reconnection policy.
            this.reconnectionPolicy = PNReconnectionPolicy.LINEAR
            // The pubnubOrigin setting points the client at another origin (empty: the library's own
            // host); a plain http origin is not secure.
            val origin = SdkCore.appContext?.getString(StringIds.pubnubOrigin).orEmpty()
            if (origin.isNotEmpty()) {
                setOrigin(origin.substringAfter("://"))
                setSecure(!origin.startsWith("http://"))
            }
        }
    }

    private fun createPubNub(settings: PubNubSettings): PubNub {
        return PubNub(buildConfiguration(settings)).also { it.subscribeChannel(settings.channel) }
    }

    @JvmStatic
    fun configure(pubNubSettings: PubNubSettings) {
        // When disabled, the call only logs an error and leaves the client and settings unchanged.
        if (!alwaysEnabled()) {
            logError(this, "PubNub library is NOT in the classpath")
            return
        }

        // If the settings don't match, config pubnub
        if (settings != pubNubSettings) {
            // The old channel is unsubscribed on the old client before both are replaced.
            settings?.run {
                pubNub?.unsubscribeChannel(channel)
            }
            settings = pubNubSettings
            pubNub = settings?.let { createPubNub(it) }
        }
    }

    // Prefers the "fetch_data_action" of the websocket data and falls back to the legacy key
    @JvmStatic
    fun parseAction(screen: Screen, legacyActionKey: String): Action? {
        // If websocket_data is missing or has no fetch_data_action, the JSON under the legacy key
        // is used as the action instead.
        val websocketData = screen.getScreenDataValue("websocket_data")?.tryParseJSONProperty<JSONObject>()
        val fetchDataAction = websocketData?.optJSONObject("fetch_data_action")
            ?: screen.getScreenDataValue(legacyActionKey)?.tryParseJSONProperty<JSONObject>()
        return fetchDataAction?.parseAction()
    }

    @JvmStatic
    fun parseWebsocketSettings(screen: Screen): PubNubSettings? =
        screen.getScreenDataValue("websocket_auth")?.tryParseJSONProperty<JSONObject>()
            ?.let { PubNubSettings.Factory.fromJson(it) }

    @JvmStatic
    fun removeListener(basePubNubListener: BasePubNubListener) {
        pubNub?.removeListener(basePubNubListener)
    }

    private fun PubNub.subscribeChannel(subscribeToChannel: String) {
        // Skips the request when the channel is already subscribed, so repeated calls send
        // nothing.
        if (subscribedChannels.contains(subscribeToChannel)) return
        subscribe().channels(listOf(subscribeToChannel)).execute()
    }

    private fun PubNub.unsubscribeChannel(unsubscribeFromChannel: String) {
        // Only a channel that is currently subscribed gets an unsubscribe request.
        if (!subscribedChannels.contains(unsubscribeFromChannel)) return
        unsubscribe().channels(listOf(unsubscribeFromChannel)).execute()
    }
}
