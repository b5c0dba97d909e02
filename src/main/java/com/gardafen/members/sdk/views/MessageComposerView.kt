/*
 * Lays out a chat input row: a hidden attachment button, a message field that takes the remaining
 * width, and a 48dp MicButtonView. A text watcher switches the button to mic mode whenever the
 * field is empty, and a click in that mode goes to the mic listener. Otherwise the click, like the
 * keyboard send action, calls submit, which passes the text to the submit listener and clears the
 * field. Unset listeners make their action a no-op.
 */
package com.gardafen.members.sdk.views

import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import app.core.DrawableIds
import app.screens2.ChatPromptScreen
import com.gardafen.members.sdk.MainActivity
import units.DimensionUtils

/**
 * The chat input row: an attachment button (shown on request), the message field and the send/mic
 * button. Sending hands the typed text to the submit listener and clears the field; with the field
 * empty the button is the microphone.
 */
class MessageComposerView(activity: MainActivity, hint: String, screen: ChatPromptScreen) : LinearLayout(activity) {
    fun interface OnMicEnabledListener {
        fun onMicEnabled()
    }

    private val editText = AppCompatEditText(activity)
    private val attachmentButton = AppCompatImageButton(activity)
    private val sendButton = MicButtonView(activity, screen)
    private var submitListener: ((String?) -> Unit)? = null
    private var micEnabledListener: OnMicEnabledListener? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val padding = DimensionUtils.dpToPx(8)
        setPadding(padding, padding, padding, padding)
        attachmentButton.setImageResource(DrawableIds.attachmentIcon)
        attachmentButton.visibility = GONE
        editText.hint = hint
        editText.maxLines = 4
        editText.imeOptions = EditorInfo.IME_ACTION_SEND
        // Reports the event as handled only for the send action. Other actions, such as
        // IME_ACTION_DONE, return false and fall to the default handling.
        editText.setOnEditorActionListener { _, actionId, _ -> (actionId == EditorInfo.IME_ACTION_SEND).also { if (it) submit() } }
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Does not run at construction, so the button keeps MicButtonView's initial mode until
            // the first edit. The clearing done by submit also fires this and switches the button
            // back to mic mode.
            override fun afterTextChanged(s: Editable?) = sendButton.setMicMode(s.isNullOrEmpty())
        })
        // The mode is read from the button at click time, so the watcher's last update decides the
        // branch.
        sendButton.setOnClickListener { if (sendButton.isMicActive) micEnabledListener?.onMicEnabled() else submit() }
        val buttonSize = DimensionUtils.dpToPx(48)
        addView(attachmentButton, LayoutParams(buttonSize, buttonSize))
        addView(editText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(sendButton, LayoutParams(buttonSize, buttonSize))
    }

    private fun submit() {
        val text = editText.text?.toString()
        // Blank input such as "   " is neither sent nor cleared.
        if (text.isNullOrBlank()) return
        // The text is passed untrimmed, and the field is cleared even when no submit listener is
        // set.
        submitListener?.invoke(text)
        editText.setText("")
    }

    fun setOnSubmitListener(listener: (String?) -> Unit) {
        submitListener = listener
    }

    fun setOnMicEnabledListener(listener: OnMicEnabledListener?) {
        micEnabledListener = listener
    }

    fun getEditText(): EditText = editText

    fun setEditTextBackgroundColor(color: Int) = editText.setBackgroundColor(color)

    fun showAttachmentButton() {
        attachmentButton.visibility = VISIBLE
    }

    fun hideAttachmentButton() {
        attachmentButton.visibility = GONE
    }

    fun getBottomMargin(): Int = 0
}
