/*
 * A general text input field: a ValidatedEditText with an optional length filter and character
 * counter, an optional clear or show-password action icon, a left status icon and a status
 * container. The property initializers run in order, and the characterCounter initializer also
 * assigns textInputView as a side effect. setText writes without the text watcher, refreshes the
 * counter, hides the action icon for empty text, notifies the item listener and starts async
 * validation. In the focused state the action icon is shown only for non-empty text on fields
 * without async validation. Locked fields get no touch, focus, deactivation or text-watcher
 * handling.
 */
package com.gardafen.members.sdk.views.form.text.field.container

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.gardafen.members.sdk.MainActivity2
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.views.CharacterCounter
import com.gardafen.members.sdk.views.FieldView2
import com.gardafen.members.sdk.views.spinner.ProgressSpinner
import app.ui.getMaxLength
import app.ui.getMinLength
import form.FieldBindings
import app.form.FieldIconFactory
import app.screens2.BaseScreen
import app.fields.localized
import app.validation.ValidatedEditText

class TextInputFieldView2(
    mainAct: MainActivity2,
    private val host: com.gardafen.members.sdk.views.FormFieldView,
    controller: BaseScreen?,
    tdField: Field) : EditableFieldView(tdField, mainAct, controller), CompositeFieldContainer, LengthLimitedFieldContainer {
    /**
     * Both limits come from the field definition and may be null, meaning no limit.
     */
    override fun getMaxLen(): Int? = getMaxLength(tdField)
    override fun getMinLen(): Int? = getMinLength(tdField)

    override fun getStatusContainer() = statusContainer
    @get:JvmName("statusContainerValue") val statusContainer: ViewGroup = FieldIconFactory.createContainerLayout(mainAct, resources)
    override fun getSpinner() = spinner
    @get:JvmName("spinnerValue") val spinner: ProgressSpinner = FieldIconFactory.createProgressSpinner(context)
    override fun getCloseButton() = closeButton
    /**
     * The action icon exists only for the clear-input and the two password options; otherwise it
     * is null, and every later use is null-safe.
     */
    @get:JvmName("closeButtonValue") val closeButton: ImageView? = tdField.params?.run {
        if (contains("TDFieldOptionIconClearInput") || contains("TDFieldOptionShowHidePassword") || contains("TDFieldOptionShowPasswordButton")) {
            createActionIcon()
        } else null
    }

    override fun getLeftIcon() = leftIcon
    @get:JvmName("leftIconValue") val leftIcon: ImageView = FieldIconFactory.createStatusIcon(context)
    override fun getTextInputView() = textInputView
    /**
     * This has no initializer; it is assigned inside the characterCounter initializer below,
     * before init reads it.
     */
    @get:JvmName("textInputViewValue") val textInputView: FieldView2

    /**
     * The max length is computed once and used both for the input filter and as the counter's
     * limit. The counter itself exists only with TDFieldOptionShowCharacterCounter.
     */
    private val characterCounter: CharacterCounter? = getMaxLength(tdField).run {
        textInputView = createTextInputView(this)
        if (tdField.params?.contains("TDFieldOptionShowCharacterCounter") == true) {
            CharacterCounter(mainAct, getMinLength(tdField), this)
        } else null
    }

    override fun setEditTextActionListener(value: CloseableTextFieldContainer.EditTextActionListener?) { editTextActionListener = value }
    @set:JvmName("editTextActionListenerValue") var editTextActionListener: CloseableTextFieldContainer.EditTextActionListener? = null
    override fun getItemChangedListener() = itemChangedListener
    override fun setItemChangedListener(value: DropdownFieldContainer.ItemChangedListener?) { itemChangedListener = value }
    @get:JvmName("itemChangedListenerValue") @set:JvmName("itemChangedListenerValue") var itemChangedListener: DropdownFieldContainer.ItemChangedListener? = null

    init {
        addView(leftIcon)
        addView(textInputView)
        characterCounter?.let(::addView)
        // The action icon becomes the first child of the status container, ahead of the spinner
        // and the lock icon.
        closeButton?.let(statusContainer::addView)
        statusContainer.apply {
            addView(spinner)
            addView(lockedIcon)
            addAsyncValidationViews(this)
        }

        addView(statusContainer)

        applyViewOnlyOption()
        validateIfEligible()

        FieldBindings.bind(this, tdField)
        // Non-blank initial text goes through setText, so the counter update and async validation
        // already run during construction.
        tdField.text?.takeIf { it.isNotBlank() }?.let { setText(it) }

        if (SdkCore.enabled) contentDescription = "_TextInput_${tdField.title}|${tdField.screen?.title}"
    }

    private fun createTextInputView(maxLength: Int?): FieldView2 {
        val locked = tdField?.params?.contains("TDFieldOptionLocked") == true
        return ValidatedEditText(mainAct, controller, host, locked, tdField).also { editText ->
            host.titleView?.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
            importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
            if (tdField?.params?.contains("TDFieldOptionLocked") != true) {
                setUpTextInputListeners(editText)
                editText.onDeactivatedListener = CloseableTextFieldContainer.OnDeactivatedListener { resetStatusOnDeactivate() }
                editText.addTextChangedListener(textWatcher)
            }

            // The counter watcher is attached even for locked fields and updates once each edit is
            // complete.
            if (tdField?.params?.contains("TDFieldOptionShowCharacterCounter") == true) {
                editText.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                    override fun afterTextChanged(s: Editable?) {
                        s?.let { updateCharacterCounter(it.toString()) }
                    }
                })
            }

            // Assigning filters replaces any existing ones. With a limit of 20, input past 20
            // characters is dropped.
            maxLength?.let { o ->
                editText.filters = arrayOf(InputFilter.LengthFilter(o))
            }
        }
    }

    private fun resetStatusOnDeactivate() {
        setStatus(FieldContainer.FieldStatus.DEFAULT)
        if (tdField?.params?.contains("TDFieldOptionAsyncValidation") == true) {
            revalidate()
        }
    }

    private fun updateCharacterCounter(text: String) {
        characterCounter?.updateCount(text.length)
    }

    private fun setEditTextWithoutTextWatcher(value: String) {
        textInputView.removeTextChangedListener(textWatcher)
        textInputView.setText(value)
        textInputView.setSelection(textInputView.text!!.length)
        textInputView.addTextChangedListener(textWatcher)
    }

    override fun setContainerEnabled(enabled: Boolean) {
        super.setContainerEnabled(enabled)
        textInputView.isEnabled = enabled
    }

    override fun setContainerFocusable(focusable: Boolean) {
        textInputView.isFocusable = focusable
    }

    override fun setContainerFocusableInTouchMode(focusable: Boolean) {
        textInputView.isFocusableInTouchMode = focusable
    }

    /**
     * Leaving focus only hides the action icon; the other views stay as they are.
     */
    override fun onDefaultState() {
        closeButton?.visibility = View.GONE
    }

    override fun onFocusedState() {
        textInputView.apply {
            requestFocus()
            // The caret goes to the length of getText(), which for search fields excludes the
            // current-location suffix.
            setSelection(this@TextInputFieldView2.text.length)
            isCursorVisible = true
        }

        if (text.isNotEmpty() && tdField?.params?.contains("TDFieldOptionAsyncValidation") != true) {
            closeButton?.visibility = View.VISIBLE
        }
        editTextActionListener?.onEditTextAction()
        // Marks the activity as having an active input before notifying it.
        mainAct.isInputActive = true
        mainAct.onInputActivated()
    }

    fun getOnDeactivatedListener(): CloseableTextFieldContainer.OnDeactivatedListener? {
        return textInputView.onDeactivatedListener
    }

    /**
     * Search fields drop a space followed by the localized "current_location" string, so the
     * returned value excludes that appended label.
     */
    override fun getText(): String {
            return (textInputView.text?.toString() ?: "")
                .let { text ->
                    tdField?.params?.run {
                        if (contains("TDFieldOptionSearch") && text.isNotEmpty())
                            text.replace(" ${"current_location".localized()}", "")
                        else
                            text
                    } ?: text
                }
        }

    override fun applyFieldValue(value: String?) {
        value ?: return
        setText(value)
    }

    override fun setOnDeactivatedListener(listener: CloseableTextFieldContainer.OnDeactivatedListener?) {
        textInputView.onDeactivatedListener = listener
    }

    /**
     * Unlike the card field, this notifies only the item listener, then runs async validation on
     * every write.
     */
    override fun setText(value: String) {
        setEditTextWithoutTextWatcher(value)
        updateCharacterCounter(value)
        if (value.isEmpty()) closeButton?.visibility = View.GONE
        itemChangedListener?.onItemChanged()
        runAsyncValidation()
    }

    override fun setLoading(loading: Boolean) {
        spinner.visibility = if (loading) View.VISIBLE else View.GONE
        spinner.setSpinning(loading)
    }
}
