package app.screens2

import android.view.View
import android.view.accessibility.AccessibilityEvent
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.Screen
import com.gardafen.members.sdk.views.MessageComposerView
import app.ui.getScreenDataValue
import app.ui.hideKeyboard

/**
 * Screen with a message composer added to its container when the screen is set.
 */
abstract class ChatPromptScreen : BaseScreen() {
    /**
     * Holds the chat input view.
     */
    protected lateinit var chatPrompt: MessageComposerView

    var promptField: Field? = null
        private set

    var bubbleType: String = "chatBubble"
        set(value) {
            field = value
        }

    /**
     * Initializes the chat prompt view and attaches it to the screen layout.
     */
    protected open fun initChatPrompt() {
        // A screen-supplied hint takes priority over the translated default.
        val hint =
            getScreenDataValue(screen, "chat_prompt_hint")?.toString() ?: SdkCore.config.localize("Type something")
        chatPrompt = MessageComposerView(activity, hint, this)
        container.addView(chatPrompt)
        chatPrompt.setOnSubmitListener { text ->
            sendMessage(text)
        }
    }

    /**
     * Hides the keyboard, passes the prompt on and refocuses the input.
     */
    protected open fun sendMessage(promptText: String?) {
        // The order matters: the keyboard is hidden, subclasses handle the text, fields refresh,
        // then focus returns to the input.
        hideKeyboard(activity)
        onPromptSubmitted(promptText)
        refreshFields()
        focusViewDelayed(chatPrompt.getEditText())
    }

    /**
     * Called after a prompt is submitted.
     */
    protected open fun onPromptSubmitted(promptText: String?) {
    }

    /**
     * Scrolls the content to the bottom.
     */
    open fun scrollChatToEnd() {
        // Posted so the scroll runs after pending layout, when the new content has a height.
        activity.getContentContainer().post { scrollView.fullScroll(View.FOCUS_DOWN) }
    }

    /**
     * Called when a prompt control is used with no network: the user is told so.
     */
    open fun onNoConnection() {
        activity.showMessage(SdkCore.config.localize("The Internet connection appears to be offline."))
    }

    protected fun focusViewDelayed(view: View) {
        // Delayed 300 ms so the focus event lands after the keyboard hides and the fields refresh.
        handler.postDelayed({ requestAccessibilityFocus(view) }, 300L)
    }

    private fun requestAccessibilityFocus(view: View) {
        // Skips the event when the view already holds accessibility focus, which avoids a repeated
        // announcement.
        if (!view.isAccessibilityFocused) {
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        }
    }

    /**
     * The prompt is built after the base setup, since it needs the screen data and container.
     */
    override fun onScreenSet(screen: Screen) {
        super.onScreenSet(screen)
        initChatPrompt()
    }
}
