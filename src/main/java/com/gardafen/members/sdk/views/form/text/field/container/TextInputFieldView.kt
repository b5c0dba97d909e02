/*
 * Builds one editable form row around an autocomplete text input, a status icon and a status
 * container that holds an optional clear button, async-validation views and the lock icon. Option
 * strings in the field's params choose how the input behaves: a clear button, picker hint colors,
 * no suggestions, or a disabled locked or view-only state. Focus activates the input and shows the
 * cursor, and deactivation resets the status and may revalidate. Text set from outside is written
 * only when it matches a dropdown item, but listeners and async validation run either way.
 */
package com.gardafen.members.sdk.views.form.text.field.container

import android.graphics.Color
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import app.ui.ColorUtils2
import com.gardafen.members.sdk.MainActivity2
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.views.AutocompleteField
import com.gardafen.members.sdk.views.FormFieldView
import resources.DimenIds
import app.fields.localized
import app.ui.getMaxLength
import app.ui.getMinLength
import app.fields.applyTypography
import app.form.FieldIconFactory
import form.bind
import app.screens2.BaseScreen
import app.form2.FieldStyle

class TextInputFieldView(
    mainAct: MainActivity2,
    private val host: FormFieldView,
    screen: BaseScreen?,
    tdField: Field
) : EditableFieldView(tdField, mainAct, screen), LengthLimitedFieldContainer {
    /**
     * Both limits come from helpers that read the field, so they follow its current definition
     * rather than a cached value.
     */
    override fun getMaxLen(): Int? = getMaxLength(tdField)
    override fun getMinLen(): Int? = getMinLength(tdField)
    override fun setEditTextActionListener(value: CloseableTextFieldContainer.EditTextActionListener?) { editTextActionListener = value }
    /**
     * The JvmName renames the generated setter so it does not clash on the JVM with the explicit
     * override of the same name above; the same applies to the other listener and view properties.
     */
    @set:JvmName("editTextActionListenerValue") var editTextActionListener: CloseableTextFieldContainer.EditTextActionListener? = null
    override fun setOnDeactivatedListener(value: CloseableTextFieldContainer.OnDeactivatedListener?) { onDeactivatedListener = value }
    @set:JvmName("onDeactivatedListenerValue") var onDeactivatedListener: CloseableTextFieldContainer.OnDeactivatedListener? = null
    override fun getItemChangedListener() = itemChangedListener
    override fun setItemChangedListener(value: DropdownFieldContainer.ItemChangedListener?) { itemChangedListener = value }
    @get:JvmName("itemChangedListenerValue") @set:JvmName("itemChangedListenerValue") var itemChangedListener: DropdownFieldContainer.ItemChangedListener? = null

    override fun getStatusContainer() = statusContainer
    /**
     * Property initializers run in declaration order before init, so this container already exists
     * when init adds the clear button, validation views and lock icon to it.
     */
    @get:JvmName("statusContainerValue") val statusContainer: ViewGroup = FieldIconFactory.createContainerLayout(mainAct, resources)
    override fun getCloseButton() = closeButton
    /**
     * The three views below are assigned only in init; the clear button stays null unless the
     * clear-input option is present, which is why every use of it is null-checked.
     */
    @get:JvmName("closeButtonValue") val closeButton: ImageView?
    override fun getLeftIcon() = leftIcon
    @get:JvmName("leftIconValue") val leftIcon: ImageView
    override fun getTextInputView() = textInputView
    @get:JvmName("textInputViewValue") val textInputView: AutocompleteField

    /**
     * A null value leaves the input untouched; any other value goes through setText and its
     * dropdown check.
     */
    override fun applyFieldValue(value: String?) {
        if (value == null) return
        setText(value)
    }

    init {
        closeButton = if (tdField.params?.contains("TDFieldOptionIconClearInput") == true) {
            createActionIcon()
        } else {
            null
        }
        textInputView = createTextInputView()
        leftIcon = FieldIconFactory.createStatusIcon(context)
        // Children are added as text input, status icon, then status container; the input's zero
        // width with weight 1 lets it fill whatever space the other two leave.
        addView(textInputView)
        addView(leftIcon)
        closeButton?.let { statusContainer.addView(it) }
        addAsyncValidationViews(statusContainer)
        statusContainer.addView(lockedIcon)
        addView(statusContainer)
        applyViewOnlyOption()
        validateIfEligible()
        bind(tdField)
        // This runs after createTextInputView may have written the placeholder as text, so a
        // non-blank field text replaces it; blank or null text keeps the placeholder.
        tdField.text?.takeIf { it.isNotBlank() }?.let { textInputView.setText(it) }
    }

    private fun createTextInputView(): AutocompleteField {
        val input = AutocompleteField(mainAct, controller, tdField, host)
        input.setTextColor(0xFF181919.toInt())
        input.setHintTextColor(0xFF919393.toInt())
        input.applyTypography(FieldStyle.TEXT)
        // The title is hidden from accessibility services because setLabelFor at the end of this
        // method makes the container label the input instead.
        host.titleView?.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        if (tdField?.params?.contains("TDFieldOptionCalendarPicker") == true ||
            tdField?.params?.contains("TDFieldOptionTimePicker") == true
        ) {
            input.setHintTextColor(ColorUtils2.parseColor(mainAct, "darkGray"))
        }
        // The cursor stays hidden until activateTextInput turns it on.
        input.isCursorVisible = false
        input.isSingleLine = true
        input.setBackgroundColor(Color.TRANSPARENT)
        if (tdField?.params?.contains("TDFieldOptionAutoCorrectNone") == true) {
            input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        }
        input.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT).apply { weight = 1f }
        val padding = resources.getDimensionPixelSize(DimenIds.fieldPadding)
        input.setPadding(padding, 0, padding, 0)

        // Locked and view-only inputs are disabled and get no listeners or deactivation handler,
        // so handleDeactivated is not wired for them here.
        if (tdField?.params?.contains("TDFieldOptionLocked") == true) {
            input.isActivated = false
            input.isEnabled = false
        } else if (tdField?.params?.contains("TDFieldOptionViewOnly") == true) {
            input.isActivated = false
            input.isEnabled = false
        } else {
            setUpTextInputListeners(input)
            input.setOnDeactivatedListener(AutocompleteField.OnDeactivatedListener { handleDeactivated(this) })
        }
        // The placeholder is written as real text, not as a hint.
        if (tdField.placeholder?.isNotEmpty() == true) {
            input.setText(tdField.placeholder)
        }
        // The watcher is attached after the placeholder is written, so that write does not reach
        // it.
        input.addTextChangedListener(textWatcher)
        setLabelFor(input.id)
        return input
    }

    /**
     * Status returns to default first; async-validated fields then revalidate before the optional
     * listener is told.
     */
    private fun handleDeactivated(view: TextInputFieldView) {
        view.status = FieldContainer.FieldStatus.DEFAULT
        if (view.tdField?.params?.contains("TDFieldOptionAsyncValidation") == true) {
            view.revalidate()
        }
        val listener = view.onDeactivatedListener ?: return
        listener.onDeactivated()
    }

    private fun activateTextInput() {
        host.titleView?.setTextColor(0xFF565757.toInt())
        host.beginTransition()
        host.hideErrorMessage()
        textInputView.isCursorVisible = true
        // Trimming means text made only of spaces, such as "   ", does not show the clear button
        // here.
        if (textInputView.text.toString().trim().isNotEmpty()) {
            showCloseButton()
        }
        editTextActionListener?.onEditTextAction()
        mainAct.alwaysHideKeyboard = true
        mainAct.updateKeyboardVisibility()
    }

    override fun getText(): String {
        val value = textInputView.text.toString()
        // search fields may show the current location label after the text; it is not part of the value
        if (tdField?.params?.contains("TDFieldOptionSearch") == true) {
            if (value.isNotEmpty()) {
                // For example, with the localized label L, "Oak Street L" becomes "Oak Street";
                // every occurrence of the space plus label is removed.
                return value.replace(" " + "current_location".localized(), "")
            }
        }
        return value
    }

    override fun onFocusedState() {
        activateTextInput()
        textInputView.requestFocus()
        // The selection uses getText's length, so for a search field the cursor lands before any
        // trailing location label.
        textInputView.setSelection(getText().length)
        // Unlike activateTextInput, this check does not trim, so whitespace-only text also shows
        // the clear button.
        if (getText().isNotEmpty()) {
            closeButton?.visibility = View.VISIBLE
        }
    }

    override fun onDefaultState() {
        closeButton?.visibility = View.GONE
    }

    override fun setContainerEnabled(enabled: Boolean) {
        super.setContainerEnabled(enabled)
        textInputView.isEnabled = enabled
    }

    override fun setContainerFocusable(focusable: Boolean) {
        textInputView.isFocusable = focusable
    }

    override fun setContainerFocusableInTouchMode(focusableInTouchMode: Boolean) {
        textInputView.isFocusableInTouchMode = focusableInTouchMode
    }

    override fun setText(value: String) {
        // the input only shows values that are among its dropdown items
        val filteredDropDownItems = textInputView.dropDownItems
        // A null item list means nothing is written. With items ["A","B"], setText("C") leaves the
        // text unchanged, yet the item listener and async validation below still run.
        if (filteredDropDownItems != null && filteredDropDownItems.contains(value)) {
            textInputView.setText(value)
        }
        if (value.isEmpty()) {
            closeButton?.visibility = View.GONE
        }
        itemChangedListener?.onItemChanged()
        runAsyncValidation()
    }
}
