/*
 * Runs a chat room screen that switches between an automated health assistant and a live agent,
 * with a RendaVanController whose status decides PubNub subscription, the attachment button and
 * which web actions stay usable. Incoming messages and system service responses feed the
 * controller, and the status callback passed to it subscribes or unsubscribes. A fulfillment
 * action click is held in pendingAction until its logging request returns, whether it succeeds or
 * fails, and then runs. Stopping the screen sends a close-session request, and showScreen swaps in
 * a new Screen by fading out, rebuilding through onScreenSet and fading back in.
 */
package app.rendavan

import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.navigation.ScreenArgs
import app.fields.StringFormats
import app.fields.hasBackPressDeleteField
import app.screens2.ScreenStackController
import app.res.DimenIds
import app.screens.MessageRoomScreen
import app.ui.ScreenParser
import app.ui.getAsNullable
import app.ui.getFieldData
import units.DimensionUtils
import com.gardafen.members.sdk.api.ApiError
import com.gardafen.members.sdk.api.UrlResponse
import com.gardafen.members.sdk.data.Action
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.Screen
import com.gardafen.members.sdk.data.palette.PaletteValues
import com.gardafen.members.sdk.views.chat.ChatItemView
import com.gardafen.members.sdk.views.chat.AttachmentView
import org.json.JSONObject

class RendaVanChatScreen : MessageRoomScreen() {

    private lateinit var rendaVanHandler: RendaVanController
    /**
     * Holds at most one clicked fulfillment action; a second click before the request returns
     * replaces the first.
     */
    private var pendingAction: Action? = null
    private var inputEnabled = false

    companion object {}

    override fun onScreenSet(screen: Screen) {
        // The lateinit controller is built before super.onScreenSet because the overrides here
        // read it. Reading it earlier would throw. reloadScreen calls this method again, so each
        // reload gets a fresh controller.
        rendaVanHandler = RendaVanController(activity, ::onRendaVanStatusChanged)

        super.onScreenSet(screen)

        rendaVanHandler.handleScreenData(screen)

        // messageRoomId must be set here because sendCloseChatSession sends it when the screen
        // stops.
        loadMessageRoomId(screen)

        messageComposer.apply {
            updateChatInputState()

            setEditTextBackgroundColor(Color.WHITE)
        }
    }

    override fun addMessage(message: Field, pos: Int) {
        super.addMessage(message, pos)
        // The controller sees each message's data before the session-closed check and the input
        // refresh, so both use the status as updated by this message.
        rendaVanHandler.handleFieldData(message.data)
        handleChatSessionClosed(message.getFieldData())
        updateChatInputState()
    }

    override fun runAfterSessionCheck(onFinish: Runnable?) {
        // With a live agent requested, the close dialog asks first and its OK leaves the screen.
        // Otherwise this falls back to the base back handling.
        if (rendaVanHandler.hasCloseDialog()) {
            startRendaVanSession(onFinish)
        } else {
            super.handleBack(onFinish)
        }
    }

    /**
     * Pagination follows inputEnabled, which starts false.
     */
    override fun isPaginationEnabled() = inputEnabled

    override fun sendMessage(message: String?) {
        resetUrlRequest()
        super.sendMessage(message)
    }

    override fun buildParticipantParams() = super.buildParticipantParams().apply {
        // Participant requests carry the same health assistant flag that
        // sendHealthAssistantMessage sets on prompts.
        put("from_health_assistant", true)
    }

    override fun shouldAutoRespond(bubble: ChatItemView?) = false

    override fun configureBubble(bubble: ChatItemView) {
        // Set image in avatar view if available
        val imageUrl = bubble.viewField.image
        // Covers both a null image and a blank string such as "  ", which fall back to the base
        // avatar.
        if (imageUrl.isNullOrBlank()) {
            super.configureBubble(bubble)
        } else {
            // Use custom URL when available
            bubble.setAvatarImage(imageUrl)
        }
    }

    override fun subscribeToPubNub() {
        // Subscribing happens only while a live agent is active. onRendaVanStatusChanged
        // subscribes and unsubscribes as that state flips.
        if ((rendaVanHandler.getStatus() == RendaVanController.RendaVanState.IS_ACTIVE)) {
            super.subscribeToPubNub()
        }
    }

    override fun handleActionClick(action: Action, messagingBubbleText: AttachmentView) {
        val data = action.data
        // Only action data containing a "fulfillment" key takes the logging path. Actions without
        // data or without that key go straight to the base handling.
        if (data != null && data.has("fulfillment")) {
            // Log the recommendation; the action runs once the request finishes
            pendingAction = action
            sendFulfillmentAction(data)
        } else {
            super.handleActionClick(action, messagingBubbleText)
        }
    }

    override fun onRequestSuccess(response: UrlResponse?) {
        super.onRequestSuccess(response)

        // The pending action always takes priority, so a response to a fulfillment log never
        // reaches the option or system message branches below.
        val json = response?.responseJSON ?: return
        val queryParams = json.optString("params")
        // optString returns an empty string for a missing "params" key, so from is then false.
        val from = queryParams.contains("TDFieldOptionRight")
        val type = json.optString("type")

        pendingAction?.apply {
            handleAction(this)
            pendingAction = null
            return
        }

        // An option tap is answered by the assistant only while no live agent is active. With an
        // active agent, this response is ignored unless its type matches the next branch.
        if (from && !(rendaVanHandler.getStatus() == RendaVanController.RendaVanState.IS_ACTIVE)) {
            // Mark the previous bubble as read before sending the option text
            handleLastBubble()
            sendHealthAssistantMessage(json.optString("text"))
        } else if (type == "systemServiceMessage") {
            val bubble = ScreenParser.parseField(json, null, false, null, null)

            val fieldData = bubble.data

            // Status data is passed to the controller before the bubble is inserted.
            handleSystemFieldData(fieldData)

            // Display the system service message to the customer as a bubble
            insertUniqueMessage(bubble, RecyclerView.NO_POSITION)
            scrollChatToEnd()

            // With a live agent active, webview, openUrl and call actions are disabled on every
            // bubble. Otherwise only the bubble before the last one is marked read.
            if ((rendaVanHandler.getStatus() == RendaVanController.RendaVanState.IS_ACTIVE)) {
                disableWebActions()
            } else {
                handleLastBubble()
            }
        }
    }

    override fun onRequestError(error: ApiError?) {
        super.onRequestError(error)

        // Continue with the pending action
        pendingAction?.apply {
            handleAction(this)
            pendingAction = null
        }
    }

    override fun onScreenShown(activityType: ScreenArgs, data: HashMap<String, Any?>?) {
        super.onScreenShown(activityType, data)
        finishLastBubble()
        configureHeader()
    }

    override fun onScreenStopped() {
        super.onScreenStopped()
        // The close request goes out on every stop and carries the room id read in
        // loadMessageRoomId.
        sendCloseChatSession()
        unsubscribeRefresh()
    }

    fun showScreen(screen: Screen) {
        this.screen = screen
        // The reload waits for the fade-out to end, so the old views stay visible until they are
        // transparent.
        fadeOutScreenItems(Runnable {
            reloadScreen(screen)
        })
    }

    override fun handleBubbleRead(bubble: AttachmentView) {
        bubble.disableFlaggedActions()
    }

    /**
     * Checks run in order: the delete field first, then the close dialog, then the base handling.
     */
    override fun handleBack(onFinish: Runnable?) {
        // A screen carrying a back-press delete field only hides its content. No close dialog is
        // shown and no navigation happens.
        if (screen.hasBackPressDeleteField()) {
            hideContent()
        } else if (rendaVanHandler.hasCloseDialog()) {
            startRendaVanSession(onFinish)
        } else {
            super.handleBack(onFinish)
        }
    }

    /**
     * A null message does nothing. Otherwise the flag is put into requestParams before the prompt
     * is submitted, so the prompt request carries it.
     */
    private fun sendHealthAssistantMessage(message: String?) = message?.let {
        // Mark the request as coming from the health assistant
        requestParams.params["from_health_assistant"] = true
        onPromptSubmitted(it)
        scrollToEnd()
    }

    private fun updateChatInputState() {
        // The attachment button shows only while a live agent is active.
        if (rendaVanHandler.getStatus() == RendaVanController.RendaVanState.IS_ACTIVE) {
            messageComposer.showAttachmentButton()
        } else {
            messageComposer.hideAttachmentButton()
        }
    }

    private fun configureHeader() {
        configureCloseButton()
        configureTitleView()
    }

    private fun configureTitleView(): ScreenStackController {
        return screenStackController.apply {
            val padding = activity.resources.getDimensionPixelSize(DimenIds.titleHorizontalMargin)

            titleView.apply {
                isAllCaps = false
                val lp = layoutParams

                // Margins change only when the parent is a RelativeLayout. Assigning layoutParams
                // back afterwards makes the view lay itself out again with the new values.
                if (lp is RelativeLayout.LayoutParams) {
                    lp.marginStart = padding
                    lp.marginEnd = padding
                    lp.topMargin = 0
                    lp.bottomMargin = DimensionUtils.dpToPx(12)
                    lp.addRule(RelativeLayout.CENTER_VERTICAL)
                }

                layoutParams = lp
            }
        }
    }

    private fun configureCloseButton(): ScreenStackController {
        return screenStackController.apply {
            closeButton.apply {
                setButtonColor(palette.color(PaletteValues.ARROW))
                // The accessibility label from the nav bar config wins. The localized default is
                // used when the config, its right button or the label is null.
                val label = navBarConfig?.rightButtonConfig?.accessibilityLabel ?: StringFormats.localize("Close Health Assistant")
                contentDescription = label
                val lp = layoutParams

                if (lp is RelativeLayout.LayoutParams) {
                    lp.marginEnd = DimensionUtils.dpToPx(2)
                    lp.addRule(RelativeLayout.CENTER_VERTICAL)
                }

                layoutParams = lp
            }
        }
    }

    private fun sendCloseChatSession() {
        val action = Action().apply {
            type = "url"
            value = screen.getAsNullable<String>("close_chat_session_url")
            // The room id goes in the request data, and it is null when create_message_params was
            // absent.
            data = JSONObject().apply {
                put("message_room_id", messageRoomId)
            }
        }
        handleAction(action)
    }

    private fun loadMessageRoomId(screen: Screen) {
        val jsonData = screen.getAsNullable<JSONObject>("create_message_params")
        // optInt gives 0 when the object exists but lacks the key, and the id is null only when
        // the whole object is missing.
        messageRoomId = jsonData?.optInt("message_room_id")
    }

    private fun startRendaVanSession(onFinish: Runnable?) {
        // The dialog is tinted with the screen's tint_color. Its confirm callback shows loading
        // before running onFinish.
        rendaVanHandler.showCloseDialog(screen.getAsNullable<String>("tint_color")) {
            activity.setLoading(true)
            onFinish?.run()
        }
    }

    private fun handleSystemFieldData(responseData: HashMap<String, Any>) {
        // A missing or non-JSONObject field_data is skipped, so the controller's status stays
        // unchanged.
        val fieldData = responseData["field_data"] as? JSONObject
        fieldData?.apply {
            rendaVanHandler.handleStatusData(this)
        }
    }

    private fun disableWebActions() {
        val actions = arrayOf("webview", "openUrl", "call")
        // Only bubbles that are AttachmentView instances are affected. The same three action types
        // are blocked on each one.
        bubbles.filterIsInstance<AttachmentView>().forEach {
            it.disableActions(actions)
        }
    }

    private fun handleLastBubble() {
        val bubble = lastBubble
        // Routes through handleBubbleRead, which this class overrides to disable flagged actions.
        bubble?.apply {
            handleBubbleRead(this)
        }
    }

    private fun finishLastBubble() {
        // This reads the last child of the container itself, unlike handleChatSessionClosed, which
        // uses the bubbles list.
        val bubble = screenItemsContainer.children.lastOrNull() as? AttachmentView
        bubble?.disableAllActions()
    }

    private fun fadeInScreenItems() {
        // The fade-in runs for 300 ms. The fade-out sets no duration and uses the animator's
        // default.
        screenItemsContainer.animate().alpha(1.0f).setDuration(300).start()
    }

    private fun fadeOutScreenItems(onFinish: Runnable) {
        screenItemsContainer.animate().alpha(0.0f).withEndAction(onFinish).start()
    }

    private fun reloadScreen(screen: Screen) {
        // Reset UI to prepare for the next screen
        screenItemsContainer.removeAllViews()
        bottomContainer.removeAllViews()
        unsubscribeRefresh()

        // Reset the bubble references
        clearBubbles()

        // Load the next screen
        onScreenSet(screen)
        // The screen is marked uninitialized before onScreenShown so the shown step runs as on a
        // first display.
        setInitialized(false)
        onScreenShown(ScreenArgs.OTHER, null)
        fadeInScreenItems()
    }

    // The bubble before the last child of the items container
    private val lastBubble: AttachmentView?
        get() = screenItemsContainer.getChildAt(screenItemsContainer.childCount - 2) as? AttachmentView

    /**
     * The click's own data is sent to log_recommendation_url. The response or error then releases
     * pendingAction.
     */
    private fun sendFulfillmentAction(data: JSONObject) {
        val action = Action().apply {
            type = "url"
            value = screen.getAsNullable<String>("log_recommendation_url")
            this.data = data
        }
        handleAction(action)
    }

    private fun onRendaVanStatusChanged() {
        // Passed to the controller at construction, this keeps the PubNub subscription in line
        // with whether a live agent is active.
        if ((rendaVanHandler.getStatus() == RendaVanController.RendaVanState.IS_ACTIVE)) {
            subscribeToPubNub()
        } else {
            unsubscribeRefresh()
        }
    }

    private fun handleChatSessionClosed(fieldData: JSONObject?) {
        // optBoolean gives false for a missing key, and a null fieldData also counts as not
        // closed.
        val sessionClosed = fieldData?.optBoolean("chatSessionIsClosed") == true
        if (!sessionClosed) return

        // Hide the input text box and buttons when the session is closed
        messageComposer.visibility = View.GONE

        // Disable any web actions from being used after the chat session is closed
        disableWebActions()

        // Finish the last bubble
        (bubbles.lastOrNull() as? AttachmentView)?.disableAllActions()
    }
}
