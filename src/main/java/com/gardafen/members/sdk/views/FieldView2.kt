package com.gardafen.members.sdk.views

import android.os.Build
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.ViewCompat

import app.fields.applyTypography
import app.form2.FieldStyle
import app.screens.VideoVisitListener
import app.ui.ColorUtils2

import com.gardafen.members.sdk.MainActivity2
import com.gardafen.members.sdk.views.form.text.field.container.CloseableTextFieldContainer
import com.gardafen.members.sdk.views.form.text.field.container.CreditCardFieldView
import com.gardafen.members.sdk.views.form.text.field.container.DropdownFieldView
import com.gardafen.members.sdk.views.form.text.field.container.FieldContainer
import com.gardafen.members.sdk.views.form.text.field.container.FormDatePicker
import com.gardafen.members.sdk.views.form.text.field.container.TextInputFieldView
import com.gardafen.members.sdk.views.form.text.field.container.TextInputFieldView2

import form.accessibility.TextInputAccessibility

import units.DimensionUtils

/**
 * Base text input for form fields. Locked fields offer no Next action, and autofill applies only
 * on opt-in.
 */
abstract class FieldView2(
    private val activity: MainActivity2,
    private val controller: VideoVisitListener?,
    private val container: FormFieldView,
) : AppCompatEditText(activity, null, android.R.attr.editTextStyle) {
    private val locked: Boolean
    private val nativeAutofill: Boolean

    var onDeactivatedListener: CloseableTextFieldContainer.OnDeactivatedListener? = null

    init {
        // The == true comparison treats a null field or null params as not set.
        locked = container.field?.params?.contains("TDFieldOptionLocked") == true
        nativeAutofill = container.field?.params?.contains("TDFieldOptionNativeAutofill") == true

        imeOptions = if (locked) EditorInfo.IME_ACTION_NONE else EditorInfo.IME_ACTION_NEXT

        val color = container.field.screen?.barColor
        ColorUtils2.tintCursor(this, color)

        // importantForAutofill exists from API 26 (O). Older versions keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            importantForAutofill = if (nativeAutofill) {
                IMPORTANT_FOR_AUTOFILL_YES
            } else {
                IMPORTANT_FOR_AUTOFILL_NO
            }
        }

        // Dropping the background also drops its padding, which setPadding below replaces with
        // 12dp and 8dp.
        background = null

        setTextColor(-0xe7e6e7)
        setHintTextColor(-0x6e6c6d)

        applyTypography(FieldStyle.buttonRegular)

        val horizontalPadding = DimensionUtils.dpToPx(12)
        val verticalPadding = DimensionUtils.dpToPx(8)
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        ViewCompat.setAccessibilityDelegate(this, TextInputAccessibility(container, this, container.field))
    }

    override fun onEditorAction(actionCode: Int) {
        if (actionCode == EditorInfo.IME_ACTION_NEXT) {
            // The controller hears about Next before the default handling moves focus.
            controller?.onItemFocus(container)
        }
        super.onEditorAction(actionCode)
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        return when {
            controller?.onKeyEvent(container, event) ?: false -> true
            // Only when the controller declines: Back deactivates the field, records the keyboard
            // as hidden, and still dispatches the event.
            event.keyCode == KeyEvent.KEYCODE_BACK -> {
                isActivated = false
                onDeactivatedListener?.onDeactivated()
                activity.keyboardVisible = false
                super.dispatchKeyEvent(event)
            }

            else -> super.dispatchKeyEvent(event)
        }
    }
}

/** Shows how many characters a text field holds against its maximum; red while outside the limits. */
class CharacterCounter(context: android.content.Context, private val minLength: Int?, private val maxLength: Int?) :
    androidx.appcompat.widget.AppCompatTextView(context) {
    init {
        updateCount(0)
    }

    fun updateCount(count: Int) {
        text = if (maxLength != null) "$count/$maxLength" else "$count"
        val outside = (minLength != null && count in 1 until minLength) || (maxLength != null && count > maxLength)
        setTextColor(if (outside) -3591910 else -11118761)
    }
}

/**
 * The composite form text field: its title, the input container that the field's options call for,
 * and the error line below it.
 */
class FormFieldView(
    val activity: MainActivity2,
    private val tdField: com.gardafen.members.sdk.data.Field,
    val controller: app.screens2.BaseScreen?
) : android.widget.LinearLayout(activity), app.ui.FieldView {
    enum class FormStatus { Default, Error }

    val titleView = android.widget.TextView(activity)
    val errorView = android.widget.TextView(activity)
    val title: String? get() = tdField.title
    var helperText: String? = null
    var formStatus: FormStatus? = FormStatus.Default
    val formContainer: FieldContainer

    init {
        orientation = VERTICAL
        tdField.view = this
        titleView.text = tdField.title
        titleView.visibility = if (tdField.title.isNullOrEmpty()) GONE else VISIBLE
        titleView.applyTypography(FieldStyle.LABEL)
        addView(titleView)
        formContainer = createContainer()
        addView(formContainer as android.view.View)
        errorView.visibility = GONE
        errorView.applyTypography(FieldStyle.ERROR)
        addView(errorView)
    }

    private fun createContainer(): FieldContainer = tdField.params.run {
        when {
            contains("TDFieldOptionDatePicker") -> FormDatePicker(tdField, activity, controller)
            contains("TDFieldOptionCreditCard") -> CreditCardFieldView(activity, this@FormFieldView, controller, tdField)
            !contains("TDFieldOptionPhoneNumber") && tdField.options.isNotEmpty() -> DropdownFieldView(
                activity, this@FormFieldView, controller, tdField, app.ui.ButtonStyle.default,
                LabelProvider { tdField.options.getOrNull(it)?.text ?: "" })
            contains("TDFieldOptionShowCharacterCounter") || contains("TDFieldOptionShowHidePassword") ||
                contains("TDFieldOptionShowPasswordButton") -> TextInputFieldView2(activity, this@FormFieldView, controller, tdField)
            else -> TextInputFieldView(activity, this@FormFieldView, controller, tdField)
        }
    }

    val text: String get() = formContainer.text

    var bypassIsValid: Boolean
        get() = formContainer.bypassIsValid
        set(value) { formContainer.bypassIsValid = value }

    fun getEditText(): android.widget.EditText? = (formContainer as? CloseableTextFieldContainer)?.textInputView

    fun setActive(active: Boolean) {
        formContainer.status = if (active) FieldContainer.FieldStatus.FOCUSED else FieldContainer.FieldStatus.DEFAULT
    }

    fun setLeftIconTint(color: Int) {
        (formContainer.leftIcon as? android.widget.ImageView)?.setColorFilter(color)
    }

    fun setOnAsyncValidationListener(listener: app.ui.AnalyticsSink?) = formContainer.setAsyncValidationListener(listener)

    fun setErrorMessage(message: String?) {
        errorView.text = message
    }

    fun setErrorStatus(error: Boolean) {
        formStatus = if (error) FormStatus.Error else FormStatus.Default
        errorView.visibility = if (error && !errorView.text.isNullOrEmpty()) VISIBLE else GONE
        formContainer.status = if (error) FieldContainer.FieldStatus.ERROR else FieldContainer.FieldStatus.DEFAULT
    }

    fun hideErrorMessage() {
        formStatus = FormStatus.Default
        errorView.visibility = GONE
    }

    fun beginTransition() {
        android.transition.TransitionManager.beginDelayedTransition(parent as? android.view.ViewGroup ?: this)
    }

    fun setClickListener(listener: OnClickListener?) = setOnClickListener(listener)

    override fun getField() = tdField

    override fun getFieldValue(): Any? = formContainer.fieldValue

    override fun setFieldValue(value: Any?) {
        formContainer.fieldValue = value?.toString()
    }

    override fun getBottomMargin() = 0

    override fun refresh() {
        titleView.applyTypography(FieldStyle.LABEL)
    }

    override fun reset() {
        formContainer.fieldValue = null
        hideErrorMessage()
    }

    companion object {
        fun create(activity: MainActivity2, root: android.view.ViewGroup, field: com.gardafen.members.sdk.data.Field,
                   index: Int, controller: app.screens2.BaseScreen): Boolean {
            val added = app.form2.FieldRenderer.addToGroup(activity, root, index, FormFieldView(activity, field, controller), field)
            app.form2.FieldRenderer.applyFieldMargins(activity, field)
            return added
        }
    }
}
