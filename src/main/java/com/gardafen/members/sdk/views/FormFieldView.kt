/*
 * Composes a form text field from a title label, one input container chosen from the field's
 * params, and an error line, stacked vertically. The container holds the value, the status and the
 * validation hooks. Most public methods forward to it by casting to a narrower container
 * interface, and they do nothing (returning null) when the chosen container lacks that capability.
 * Error display is split in two: setErrorMessage sets the text, and setErrorStatus decides
 * visibility and the container status, so the message must be set first to be shown. create adds
 * the view through FieldRenderer and applies the margins.
 */
package com.gardafen.members.sdk.views

import app.fields.applyTypography
import app.form.getValidationError
import app.form.isValid as passesChecks
import app.form2.FieldStyle
import com.gardafen.members.sdk.MainActivity2
import com.gardafen.members.sdk.views.form.text.field.container.CloseableTextFieldContainer
import com.gardafen.members.sdk.views.form.text.field.container.CreditCardFieldView
import com.gardafen.members.sdk.views.form.text.field.container.DropdownFieldContainer
import com.gardafen.members.sdk.views.form.text.field.container.DropdownFieldView
import com.gardafen.members.sdk.views.form.text.field.container.FieldContainer
import com.gardafen.members.sdk.views.form.text.field.container.FormDatePicker
import com.gardafen.members.sdk.views.form.text.field.container.IntervalFieldContainer
import com.gardafen.members.sdk.views.form.text.field.container.LoadingFieldContainer
import com.gardafen.members.sdk.views.form.text.field.container.PhoneNumberFieldView
import com.gardafen.members.sdk.views.form.text.field.container.TextInputFieldView
import com.gardafen.members.sdk.views.form.text.field.container.TextInputFieldView2

/**
 * The composite form text field: its title, the input container that the field's options call for,
 * and the error line below it.
 */
class FormFieldView(
    val activity: MainActivity2,
    private val tdField: com.gardafen.members.sdk.data.Field,
    val controller: app.screens2.BaseScreen?
) : android.widget.LinearLayout(activity), app.ui.FieldView, app.ui.FieldErrorDisplay {
    /**
     * Mirrors the last error state, set by setErrorStatus and cleared by hideErrorMessage or
     * reset.
     */
    enum class FormStatus { Default, Error }

    val titleView = android.widget.TextView(activity)
    val errorView = android.widget.TextView(activity)
    val title: String? get() = tdField.title
    var helperText: String? = null
    var formStatus: FormStatus? = FormStatus.Default
    /**
     * Assigned once in init; every later value, status and capability call reads through it.
     */
    val formContainer: FieldContainer

    init {
        orientation = VERTICAL
        titleView.text = tdField.title
        // The label is hidden when the title is null or empty, so it leaves no blank gap above the
        // input.
        titleView.visibility = if (tdField.title.isNullOrEmpty()) GONE else VISIBLE
        titleView.applyTypography(FieldStyle.LABEL)
        addView(titleView)
        formContainer = createContainer()
        // The initial text goes in only through the edit text, so containers without a
        // CloseableTextFieldContainer input ignore it.
        if (tdField.text.isNotEmpty()) setDecoratedText(tdField.text)
        // After the container: its text input registers itself as the field's view, the composite field stands for it.
        tdField.view = this
        addView(formContainer as android.view.View)
        errorView.visibility = GONE
        errorView.applyTypography(FieldStyle.ERROR)
        addView(errorView)
    }

    /**
     * The branch order is the priority. For example, a field with options and
     * "TDFieldOptionShowCharacterCounter" becomes a dropdown, because the options branch is
     * checked before the counter branch.
     */
    private fun createContainer(): FieldContainer = tdField.params.run {
        when {
            contains("TDFieldOptionDatePicker") -> FormDatePicker(tdField, activity, controller)
            contains("TDFieldOptionCreditCard") -> CreditCardFieldView(activity, this@FormFieldView, controller, tdField)
            // One CountryOptionFormatter is shared by the number formatter and the dial-code
            // dropdown, so both map options through the same codes. An index outside the options
            // gets an empty label.
            contains("TDFieldOptionCountryPhoneNumber") -> phonecode.CountryOptionFormatter().let { codes ->
                PhoneNumberFieldView(activity, tdField, this@FormFieldView,
                    phonecode.PhoneNumberFormatter(codes, com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance()), codes,
                    DropdownFieldView(activity, this@FormFieldView, controller, tdField, app.ui.ButtonStyle.defaultStyle(),
                        LabelProvider { tdField.options.getOrNull(it)?.let(codes::toDialCode) ?: "" }),
                    TextInputFieldView2(activity, this@FormFieldView, controller, tdField))
            }
            // Options become a dropdown labelled by option text. The exception is a field with
            // "TDFieldOptionPhoneNumber", which falls through to a text input even when it has
            // options.
            !contains("TDFieldOptionPhoneNumber") && tdField.options.isNotEmpty() -> DropdownFieldView(
                activity, this@FormFieldView, controller, tdField, app.ui.ButtonStyle.defaultStyle(),
                LabelProvider { tdField.options.getOrNull(it)?.text ?: "" })
            contains("TDFieldOptionShowCharacterCounter") || contains("TDFieldOptionShowHidePassword") ||
                contains("TDFieldOptionShowPasswordButton") -> TextInputFieldView2(activity, this@FormFieldView, controller, tdField)
            else -> TextInputFieldView(activity, this@FormFieldView, controller, tdField)
        }
    }

    val text: String get() = formContainer.text

    /** Whether the field passes its own checks (app.form's validation of this field). */
    fun isFieldValid(): Boolean = passesChecks()

    /**
     * Interface validation goes through the app.form extension functions, one of them imported
     * under a new name.
     */
    override fun isValid() = isFieldValid()

    override fun getFieldErrorMessage() = getValidationError()

    /**
     * Null unless the container is a DropdownFieldView.
     */
    val dropDown: android.widget.Spinner? get() = (formContainer as? DropdownFieldView)?.dropDown

    /**
     * The flag is stored on the container, not here, so it always reflects the current container.
     */
    var bypassIsValid: Boolean
        get() = formContainer.bypassIsValid
        set(value) { formContainer.bypassIsValid = value }

    fun getEditText(): android.widget.EditText? = (formContainer as? CloseableTextFieldContainer)?.textInputView

    /**
     * Writes through the container's text property, whereas setDecoratedText writes the EditText
     * directly and does nothing when there is none.
     */
    fun setTextValue(value: String) {
        formContainer.text = value
    }

    fun setDecoratedText(text: CharSequence) {
        getEditText()?.setText(text)
    }

    /**
     * Reads the container's text, so for dropdown and date containers the result depends on what
     * they report as text.
     */
    fun isEmpty() = text.isEmpty()

    fun getCloseButton(): android.view.View? = (formContainer as? CloseableTextFieldContainer)?.closeButton

    fun getLeftIcon(): android.widget.ImageView? = formContainer.leftIcon as? android.widget.ImageView

    fun removeDownArrow() {
        (formContainer as? DropdownFieldContainer)?.downArrow?.visibility = GONE
    }

    /**
     * Both loading calls return null and change nothing unless the container is a
     * LoadingFieldContainer.
     */
    fun showLoading() = (formContainer as? LoadingFieldContainer)?.setLoading(true)

    fun hideLoading() = (formContainer as? LoadingFieldContainer)?.setLoading(false)

    fun setEditTextActionListener(listener: CloseableTextFieldContainer.EditTextActionListener?) =
        (formContainer as? CloseableTextFieldContainer)?.setEditTextActionListener(listener)

    fun setOnDeactivatedListener(listener: CloseableTextFieldContainer.OnDeactivatedListener?) =
        (formContainer as? CloseableTextFieldContainer)?.setOnDeactivatedListener(listener)

    fun setTimeInterval(interval: Float) = (formContainer as? IntervalFieldContainer)?.setTimeInterval(interval)

    fun updateDatePicker() = (formContainer as? FormDatePicker)?.updateDatePicker()

    fun setDefaultStatus() {
        formContainer.status = FieldContainer.FieldStatus.DEFAULT
    }

    /**
     * setActive(false) sets DEFAULT even over an ERROR status; formStatus and the error line are
     * left as they are.
     */
    fun setActive(active: Boolean) {
        formContainer.status = if (active) FieldContainer.FieldStatus.FOCUSED else FieldContainer.FieldStatus.DEFAULT
    }

    fun setLeftIconTint(color: Int) {
        (formContainer.leftIcon as? android.widget.ImageView)?.setColorFilter(color)
    }

    /**
     * Replaces the icon image and resizes it to a sizePx square only when it already has layout
     * params. A tint of 0 clears any colour filter instead of applying one.
     */
    fun setLeftIconTint(drawableId: Int, sizePx: Int, tint: Int) {
        (formContainer.leftIcon as? android.widget.ImageView)?.apply {
            setImageResource(drawableId)
            layoutParams?.let { it.width = sizePx; it.height = sizePx; layoutParams = it }
            if (tint != 0) setColorFilter(tint) else clearColorFilter()
        }
    }

    fun setOnAsyncValidationListener(listener: app.ui.AnalyticsSink?) = formContainer.setAsyncValidationListener(listener)

    override fun setErrorMessage(message: String?) {
        errorView.text = message
    }

    /**
     * For example, setErrorMessage("Required") followed by setErrorStatus(true) shows the line and
     * marks the container ERROR. With an empty message, the container still turns ERROR but no
     * line appears.
     */
    override fun setErrorStatus(error: Boolean) {
        formStatus = if (error) FormStatus.Error else FormStatus.Default
        errorView.visibility = if (error && !errorView.text.isNullOrEmpty()) VISIBLE else GONE
        formContainer.status = if (error) FieldContainer.FieldStatus.ERROR else FieldContainer.FieldStatus.DEFAULT
    }

    /**
     * Leaves the message text and the container status untouched, so a later setErrorStatus(true)
     * shows the old message again.
     */
    fun hideErrorMessage() {
        formStatus = FormStatus.Default
        errorView.visibility = GONE
    }

    /**
     * Animates the next layout change, such as the error line appearing, across the parent group,
     * or across this view when the parent is not a ViewGroup.
     */
    fun beginTransition() {
        android.transition.TransitionManager.beginDelayedTransition(parent as? android.view.ViewGroup ?: this)
    }

    fun setClickListener(listener: OnClickListener?) = setOnClickListener(listener)

    override fun getField() = tdField

    override fun getFieldValue(): String? = formContainer.fieldValue

    /**
     * Any value is stored as its toString; null clears the container value.
     */
    override fun setFieldValue(value: Any?) {
        formContainer.fieldValue = value?.toString()
    }

    override fun getBottomMargin() = 0

    /**
     * Only the label typography is reapplied; the container and the error line keep their styling.
     */
    override fun refresh() {
        titleView.applyTypography(FieldStyle.LABEL)
    }

    /**
     * Clears the value and hides the error line, but the container's ERROR status remains until
     * setErrorStatus or setDefaultStatus changes it.
     */
    override fun reset() {
        formContainer.fieldValue = null
        hideErrorMessage()
    }

    companion object {
        fun create(activity: MainActivity2, root: android.view.ViewGroup, field: com.gardafen.members.sdk.data.Field,
                   index: Int, controller: app.screens2.BaseScreen): Boolean {
            // Skips attachFieldView because init already made this composite the field's view;
            // binding here would be redundant.
            val added = app.form2.FieldRenderer.addToGroup(activity, root, index, FormFieldView(activity, field, controller), field)
            app.form2.FieldRenderer.applyFieldMargins(activity, field)
            return added
        }
    }
}
