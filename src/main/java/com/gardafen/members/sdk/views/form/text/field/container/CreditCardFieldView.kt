/*
 * A card-number input field: a ValidatedEditText followed by a status container holding a
 * card-brand icon, a spinner, the lock icon and the async-validation views. Text goes through
 * applyCardFormatting, which detects the card type, swaps the brand icon and formats the number.
 * The formatted result is written back through setText, which detaches the TextWatcher for the
 * write so the rewrite does not re-enter it, then notifies the action and item listeners. Touch,
 * focus and deactivation move the status between DEFAULT and FOCUSED and may trigger revalidate
 * for async-validated fields. Locked fields get neither the watcher nor these listeners.
 */
package com.gardafen.members.sdk.views.form.text.field.container

import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.gardafen.members.sdk.MainActivity2
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.views.FieldView2
import com.gardafen.members.sdk.views.spinner.ProgressSpinner
import units.DimensionUtils as DensityUtils
import app.ui.CardTypeDetector
import form.FieldBindings
import app.form.FieldIconFactory
import res.DimenIds
import app.screens2.BaseScreen
import app.fields.formatCardNumber
import units.DimensionUtils as DimensionUtils2
import app.validation.ValidatedEditText

class CreditCardFieldView(
    mainAct: MainActivity2,
    private val host: com.gardafen.members.sdk.views.FormFieldView,
    controller: BaseScreen?,
    tdField: Field
) : FormFieldView(tdField, mainAct, controller), CompositeFieldContainer {

    override fun getCloseButton() = closeButton
    @get:JvmName("closeButtonValue") val closeButton: View? = null
    override fun getLeftIcon() = leftIcon
    @get:JvmName("leftIconValue") val leftIcon: View? = null

    /**
     * Declared above textInputView and the init block, so it already exists when init attaches it
     * and when setEditTextWithoutTextWatcher detaches and reattaches it.
     */
    private val textWatcher: TextWatcher = createTextWatcher()

    override fun getStatusContainer() = statusContainer
    @get:JvmName("statusContainerValue") val statusContainer: ViewGroup = FieldIconFactory.createContainerLayout(mainAct, resources)
    override fun getSpinner() = spinner
    @get:JvmName("spinnerValue") val spinner: ProgressSpinner = FieldIconFactory.createProgressSpinner(context)
    /**
     * Starts as a placeholder; setCreditCardIcon decides whether it is shown and which image it
     * carries.
     */
    private val cardIcon: ImageView = FieldIconFactory.createPlaceholderIcon(context)

    override fun getTextInputView() = textInputView
    @get:JvmName("textInputViewValue") val textInputView: FieldView2 = createTextInputView()
    override fun setEditTextActionListener(value: CloseableTextFieldContainer.EditTextActionListener?) { editTextActionListener = value }
    @set:JvmName("editTextActionListenerValue") var editTextActionListener: CloseableTextFieldContainer.EditTextActionListener? = null
    override fun getItemChangedListener() = itemChangedListener
    override fun setItemChangedListener(value: DropdownFieldContainer.ItemChangedListener?) { itemChangedListener = value }
    @get:JvmName("itemChangedListenerValue") @set:JvmName("itemChangedListenerValue") var itemChangedListener: DropdownFieldContainer.ItemChangedListener? = null

    private fun createTextInputView(): FieldView2 {
        val locked = tdField?.params?.contains("TDFieldOptionLocked") == true
        return ValidatedEditText(mainAct, controller, host, locked, tdField).also { v ->
            host.titleView?.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
            importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
            // Locked fields get no touch, focus or deactivation handling
            if (tdField?.params?.contains("TDFieldOptionLocked") != true) {
                setUpTextInputListeners(v)
                v.onDeactivatedListener = CloseableTextFieldContainer.OnDeactivatedListener { resetStatusOnDeactivate() }
            }
        }
    }

    init {
        // Mirrors the locked check in createTextInputView: a locked field gets no watcher, so its
        // text is never reformatted while being edited.
        if (tdField.params?.contains("TDFieldOptionLocked") != true) {
            textInputView.addTextChangedListener(textWatcher)
        }
        addView(textInputView)

        // The card icon is added first, so it sits ahead of the spinner, lock icon and
        // async-validation views inside the container.
        statusContainer.apply {
            addView(cardIcon)
            addView(spinner)
            addView(lockedIcon)
            addAsyncValidationViews(this)
        }

        addView(statusContainer)

        applyViewOnlyOption()
        validateIfEligible()

        FieldBindings.bind(this, tdField)
        // Null or blank initial text is skipped. Otherwise it is formatted before display, which
        // also picks the initial brand icon.
        tdField.text?.takeIf { it.isNotBlank() }?.let { setText(applyCardFormatting(it)) }

        // The description is set only while SdkCore.enabled is true.
        if (SdkCore.enabled) textInputView.contentDescription = "CardTextInput ${tdField.title}"
    }

    /**
     * Runs when the edit text reports deactivation. It matches the focus-loss branch of
     * handleFocusChange, so both paths return to DEFAULT and revalidate async fields.
     */
    private fun resetStatusOnDeactivate() {
        setStatus(FieldContainer.FieldStatus.DEFAULT)
        if (tdField?.params?.contains("TDFieldOptionAsyncValidation") == true) {
            revalidate()
        }
    }

    private fun createTextWatcher(): TextWatcher {
        return object : TextWatcher {
            private var previousText: String = ""
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                previousText = s.toString()
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // While SdkCore.trackingEnabled is false, typed text is left unformatted and the
                // brand icon is not updated.
                if (!SdkCore.trackingEnabled) return

                val text = s.toString()
                // setText detaches this watcher before writing, so the reformatted write does not
                // call onTextChanged again; the caret then moves to the end.
                setText(applyCardFormatting(text))
            }

            override fun afterTextChanged(s: Editable) = Unit
        }
    }

    /**
     * Detection and the icon update happen on every call, so the icon always follows the latest
     * value passed in, even when formatting leaves the text unchanged.
     */
    private fun applyCardFormatting(value: String): String {
        val cardType = CardTypeDetector.detect(value)
        setCreditCardIcon(cardType)
        return value.formatCardNumber(cardType)
    }

    /**
     * Returning false for locked or view-only fields leaves the touch unconsumed. Otherwise the
     * container's own onTouchEvent result is passed back, and a finger lift while focused sets
     * FOCUSED.
     */
    private fun handleTouch(v: View, e: MotionEvent): Boolean {
        if (tdField?.params?.contains("TDFieldOptionLocked") == true) return false
        if (tdField?.params?.contains("TDFieldOptionViewOnly") == true) return false

        val r = super.onTouchEvent(e)

        if (e.action == MotionEvent.ACTION_UP) {
            if (hasFocus()) setStatus(FieldContainer.FieldStatus.FOCUSED)
        }

        return r
    }

    private fun handleFocusChange(v: View, hasFocus: Boolean) {
        if (!hasFocus) {
            setStatus(FieldContainer.FieldStatus.DEFAULT)
            if (tdField?.params?.contains("TDFieldOptionAsyncValidation") == true) {
                revalidate()
            }
        } else {
            setStatus(FieldContainer.FieldStatus.FOCUSED)
        }
    }

    /**
     * The caret is put at the end of the new text, or at 0 if the edit text reports no text. The
     * watcher is then re-added so later typing is formatted again.
     */
    private fun setEditTextWithoutTextWatcher(value: String) {
        textInputView.removeTextChangedListener(textWatcher)
        textInputView.setText(value)
        textInputView.setSelection(textInputView.text?.length ?: 0)
        textInputView.addTextChangedListener(textWatcher)
    }

    private fun setUpTextInputListeners(v: EditText) {
        v.setOnTouchListener { v, e -> handleTouch(v, e) }
        v.setOnFocusChangeListener { v, hasFocus -> handleFocusChange(v, hasFocus) }
    }

    /**
     * Shrinks the status container back to the width used without a card icon.
     */
    fun hideCardIcon() {
        cardIcon.visibility = GONE
        (statusContainer.layoutParams as LinearLayout.LayoutParams).width = resources.getDimensionPixelSize(DimenIds.statusContainerWidth)
    }

    fun showCardIcon(iconResId: Int, paddingDp: Float) {
        // Disabled and view-only fields never show a brand icon, so the container keeps its narrow
        // width.
        if (status == FieldContainer.FieldStatus.DISABLED ||
            status == FieldContainer.FieldStatus.VIEW_ONLY) return

        (statusContainer.layoutParams as LinearLayout.LayoutParams).width = resources.getDimensionPixelSize(DimenIds.statusContainerWidthWithIcon)
        cardIcon.visibility = VISIBLE
        // The padding is given in dp, converted to pixels and rounded, and applied on the left
        // only.
        cardIcon.setPadding(DensityUtils.roundToInt(DimensionUtils2.dpToPx(paddingDp)), 0, 0, 0)
        cardIcon.setImageResource(iconResId)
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

    fun getOnDeactivatedListener(): CloseableTextFieldContainer.OnDeactivatedListener? {
        return textInputView.onDeactivatedListener
    }

    override fun getText(): String = "${textInputView.text}"

    /**
     * A null value is ignored. Fields without TDFieldOptionCreditCard also ignore the value
     * entirely, so nothing is written for them.
     */
    override fun applyFieldValue(value: String?) {
        value ?: return

        tdField?.params?.apply {
            if (contains("TDFieldOptionCreditCard")) {
                val cardType = CardTypeDetector.detect(value)
                setCreditCardIcon(cardType)
                setText(value.formatCardNumber(cardType))
            }
        }
    }

    /**
     * For credit-card fields the spaces added by formatting are stripped, so "4111 1111" is
     * returned as "41111111"; other fields return the text unchanged.
     */
    override fun getDisplayText(): String {
        return tdField?.params?.run {
            if (contains("TDFieldOptionCreditCard")) {
                text.replace(" ", "")
            } else text
        } ?: text
    }

    override fun setOnDeactivatedListener(listener: CloseableTextFieldContainer.OnDeactivatedListener?) {
        textInputView.onDeactivatedListener = listener
    }

    /**
     * Both listeners fire on every call, including each reformat triggered by typing.
     */
    override fun setText(value: String) {
        setEditTextWithoutTextWatcher(value)
        editTextActionListener?.onEditTextAction()
        itemChangedListener?.onItemChanged()
    }

    override fun setLoading(loading: Boolean) {
        spinner.visibility = if (loading) VISIBLE else GONE
        spinner.setSpinning(loading)
    }

    fun setCreditCardIcon(cardType: CardTypeDetector.CardType) {
        // Hiding first means an unrecognised card type leaves no icon and the narrow container
        // width. Each known brand then gets its own left padding in dp.
        hideCardIcon()
        when (cardType) {
            CardTypeDetector.CardType.VISA -> showCardIcon(CardTypeDetector.visaIconRes(), 9.5f)
            CardTypeDetector.CardType.MASTERCARD -> showCardIcon(CardTypeDetector.mastercardIconRes(), 11f)
            CardTypeDetector.CardType.AMEX -> showCardIcon(CardTypeDetector.amexIconRes(), 11f)
            CardTypeDetector.CardType.DISCOVER -> showCardIcon(CardTypeDetector.discoverIconRes(), 8f)
            else -> Unit
        }
    }

    override fun onErrorState() {
        super.onErrorState()
        // In the error state the brand icon is hidden after the base error handling runs.
        if (cardIcon.visibility == VISIBLE) {
            hideCardIcon()
        }
    }
}
