/*
 * A chat screen for one message room, built on ChatPromptScreen. Messages arrive as Fields in URL
 * responses. FieldRenderer draws them into the container, and they are kept in bubbles and checked
 * by name so the same one is not added twice. Sending a prompt puts the room id and the text into
 * requestParams and runs the screen's send_message_action. A PubNub listener reruns the fetch
 * action on every incoming message. It is added when the screen is set and removed when the screen
 * is hidden or closed.
 */
package app.screens

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.form2.FieldRenderer
import app.navigation.ScreenArgs
import app.realtime.decrypt.BasePubNubListener
import app.realtime.decrypt.PubNubManager
import app.screens2.ChatPromptScreen
import app.json.tryParseJSONProperty
import app.ui.getScreenDataValue
import app.ui.parseAction
import com.gardafen.members.sdk.api.ApiError
import com.gardafen.members.sdk.api.UrlResponse
import com.gardafen.members.sdk.data.Action
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.views.chat.AttachmentView
import com.gardafen.members.sdk.views.chat.ChatItemView
import org.json.JSONObject

open class MessageRoomScreen : ChatPromptScreen() {
    companion object {
        /**
         * The key of the room id, both in response JSON and in outgoing params.
         */
        private const val MESSAGE_ROOM_ID = "message_room_id"

        @JvmStatic
        fun isFromMessageRoom(json: JSONObject?): Boolean = json?.has(MESSAGE_ROOM_ID) == true
    }

    /**
     * Null until a response carries message_room_id. After that, buildParticipantParams sends it.
     */
    var messageRoomId: Int? = null
    val bubbles = ArrayList<View>()
    val screenItemsContainer: ViewGroup get() = container
    val bottomContainer: ViewGroup get() = accessoryView as ViewGroup
    val messageComposer get() = chatPrompt
    /**
     * Lets only the first onScreenShown scroll to the end. setInitialized can set it from outside.
     */
    private var initialized = false
    private var refreshListener: BasePubNubListener? = null

    fun setInitialized(value: Boolean) {
        initialized = value
    }

    open fun addMessage(message: Field, pos: Int) {
        // A field without a view adds nothing. The view moves to pos only when it is a direct
        // child of the container, and NO_POSITION leaves it where rendering put it.
        FieldRenderer(activity, this).renderField(screenItemsContainer, null, message)
        val view = message.view ?: return
        if (pos != RecyclerView.NO_POSITION && view.parent === screenItemsContainer) {
            screenItemsContainer.removeView(view)
            screenItemsContainer.addView(view, pos)
        }
        bubbles.add(view)
        if (view is ChatItemView) configureBubble(view)
    }

    /** Names of the room's items shown, so a fetch's labels, markers and chips aren't added again. */
    private val shownNames = HashSet<String>()

    fun insertUniqueMessage(message: Field, pos: Int) {
        // There are two checks. No bubble may already show a field with this name, and the name
        // must be new to shownNames. Because of short-circuiting, a name is recorded only when the
        // message is about to be added. A null name skips the second check.
        if (bubbles.none { (it as? ChatItemView)?.viewField?.name == message.name } && (message.name == null || shownNames.add(message.name))) addMessage(message, pos)
    }

    fun scrollToEnd() = scrollChatToEnd()

    fun clearBubbles() {
        // Both are cleared together, so the same names can be inserted again.
        bubbles.clear()
        shownNames.clear()
    }

    open fun isPaginationEnabled() = true

    open fun shouldAutoRespond(bubble: ChatItemView?) = true

    open fun configureBubble(bubble: ChatItemView) {}

    internal open fun handleBubbleRead(bubble: AttachmentView) {}

    internal open fun handleActionClick(action: Action, messagingBubbleText: AttachmentView) = handleAction(action)

    fun handleAction(action: Action) = performAction(action, null)

    /**
     * Empties the shared request params, including a room id or message left by an earlier send.
     */
    fun resetUrlRequest() = requestParams.params.clear()

    /**
     * Holds only message_room_id, and only once it is known; subclasses can add more entries.
     */
    open fun buildParticipantParams(): HashMap<String, Any?> =
        HashMap<String, Any?>().apply { messageRoomId?.let { put(MESSAGE_ROOM_ID, it) } }

    override fun onPromptSubmitted(promptText: String?) {
        super.onPromptSubmitted(promptText)
        // With no send action in the screen data, the prompt goes only to the base class.
        val send = screenAction("send_message_action") ?: return
        // Keys written by earlier sends stay until resetUrlRequest clears them.
        requestParams.params.putAll(buildParticipantParams())
        requestParams.params["message"] = promptText
        handleAction(send)
    }

    /** The room's own action under that key of its screen data (PubNubManager.parseAction reads the fetch action). */
    private fun screenAction(key: String): Action? =
        screen.getScreenDataValue(key)?.tryParseJSONProperty<JSONObject>()?.parseAction()

    /**
     * By default this just calls handleBack with the callback, so a subclass can put a session
     * check before it.
     */
    open fun runAfterSessionCheck(onFinish: Runnable?) = handleBack(onFinish)

    fun requestSession(onFinish: Runnable?) {
        // onFinish runs straight after, whether or not a request_session_action exists.
        screenAction("request_session_action")?.let(::handleAction)
        onFinish?.run()
    }

    /**
     * The close callback is wrapped so the PubNub listener is removed just before the close runs.
     * A null close stays null, so nothing unsubscribes here.
     */
    override fun onCloseRequested(close: Runnable?) =
        runAfterSessionCheck(close?.let { Runnable { unsubscribeRefresh(); it.run() } })

    fun hideContent() {
        screenItemsContainer.visibility = View.GONE
        messageComposer.visibility = View.GONE
    }

    fun applyMessageIds(json: JSONObject) {
        // Updated only when the key is present. optInt gives 0 for a value that is not a number.
        if (json.has(MESSAGE_ROOM_ID)) messageRoomId = json.optInt(MESSAGE_ROOM_ID)
    }

    fun fetchActionFromJson(json: JSONObject) {
        // If the object is missing or no action can be parsed from it, nothing runs.
        json.optJSONObject("fetch_data_action")?.parseAction()?.let(::handleAction)
    }

    open fun onRequestSuccess(response: UrlResponse?) {
        // The room id is read before the messages are inserted, and each message is added at the
        // end.
        response?.responseJSON?.let(::applyMessageIds)
        response?.fields?.forEach { insertUniqueMessage(it as Field, RecyclerView.NO_POSITION) }
        scrollChatToEnd()
    }

    open fun onRequestError(error: ApiError?) {
        // A null error or null message shows an empty string.
        activity.showError(error?.message ?: "")
    }

    override fun onUrlResponse(urlResponse: UrlResponse) {
        // Only the first error is reported, with code 0. A response with screens goes to the base
        // class, and anything else is treated as a message list.
        if (urlResponse.hasErrors()) onRequestError(ApiError(0, urlResponse.errors[0].toString()))
        else if (urlResponse.hasScreens()) super.onUrlResponse(urlResponse)
        else onRequestSuccess(urlResponse)
    }

    open fun subscribeToPubNub() {
        // Needs both the websocket settings and a fetch_messages_action. If either is missing, the
        // method returns and any existing listener stays in place.
        val settings = PubNubManager.parseWebsocketSettings(screen) ?: return
        val fetch = PubNubManager.parseAction(screen, "fetch_messages_action") ?: return
        // The old listener is removed first, so setting the screen again still leaves only one
        // listener.
        unsubscribeRefresh()
        PubNubManager.configure(settings)
        refreshListener = object : BasePubNubListener() {
            // Any incoming message triggers a full fetch; the message text is not used.
            override fun handleMessage(message: String) = handleAction(fetch)
        }.also { PubNubManager.addListener(it) }
    }

    override fun onScreenHidden() {
        super.onScreenHidden()
        // Only onScreenSet subscribes again after this.
        unsubscribeRefresh()
    }

    fun unsubscribeRefresh() {
        refreshListener?.let { PubNubManager.removeListener(it) }
        refreshListener = null
    }

    override fun onScreenSet(screen: com.gardafen.members.sdk.data.Screen) {
        super.onScreenSet(screen)
        // subscribeToPubNub reads screen, so it runs after the base class has handled the screen.
        subscribeToPubNub()
    }

    override fun onScreenShown(args: ScreenArgs, state: HashMap<String, Any?>?) {
        super.onScreenShown(args, state)
        // Only the first show scrolls to the end; later shows do not scroll.
        if (initialized) return
        initialized = true
        scrollChatToEnd()
    }
}
