/*
 * Builds a horizontal form row whose look follows a status value and which, for fields with the
 * async-validation option, runs a FieldValidator and shows its outcome with a check view and an
 * error icon. Construction reads the field's params once to set the starting status and the
 * optional flag, sizes the row, and creates the icons and the state background. Subclasses supply
 * the actual input through the abstract text, value and container methods. setStatus is where the
 * background state, the status children, the activity's focus flag and the per-status hooks
 * change, and setEnabled funnels into it. Validator results arrive through four callbacks that
 * update the icons and end in finishValidation, which reports to the listener.
 */
package com.gardafen.members.sdk.views.form.text.field.container

import resources.DimenIds
import resources.ResourceIds
import app.fields.localized
import app.fields.withStatusStates
import app.form.FieldIconFactory
import app.screens2.BaseScreen
import app.ui.AnalyticsSink
import app.ui.ButtonBackground
import app.ui.ButtonStyle
import app.ui.SdkUtils
import app.validation.FieldValidator
import com.gardafen.members.sdk.MainActivity2
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.views.DashedCheckView
import com.gardafen.members.sdk.views.FormFieldView as FormView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.children
import org.json.JSONArray
import units.DimensionUtils as DimensionUtils2

/**
 * Abstract base class for form field views.
 * Provides shared status handling, async validation and layout setup.
 */
abstract class FormFieldView(
    protected val tdField: Field,
    protected val mainAct: MainActivity2,
    protected val controller: BaseScreen?,
    componentStyle: ButtonStyle = ButtonStyle.defaultStyle()
) : LinearLayout(mainAct), FieldContainer {

    /**
     * Created for every field, but setStatus makes it visible only in the VIEW_ONLY branch.
     */
    protected val lockedIcon: View
    /**
     * Non-null only when params contain TDFieldOptionAsyncValidation; the validator callbacks use
     * safe calls, so on other fields they leave the icons alone.
     */
    protected val iconDone: DashedCheckView?
    protected val iconAsyncValidationError: ImageView?
    protected val backgroundStateList: ButtonBackground
    
    /**
     * Built on first use by getAsyncValidationError, validateIfEligible, revalidate,
     * runAsyncValidation or a tap on the error icon, so a field that never validates never creates
     * one.
     */
    private val asyncValidator: FieldValidator by lazy { createAsyncValidator() }
    private var asyncValidationListener: AnalyticsSink? = null
    /**
     * Read by onCreateDrawableState to add status drawable states, and changed after construction
     * only through setStatus.
     */
    private var status: FieldContainer.FieldStatus
    /**
     * Starts true when params contain TDFieldOptionIsOptional; setBypassIsValid can replace it
     * later.
     */
    private var bypassIsValid: Boolean

    init {
        bypassIsValid = tdField?.params?.contains("TDFieldOptionIsOptional") == true
        // Assigned directly rather than through setStatus, so no background state or subclass hook
        // runs during construction.
        status = if (tdField?.params?.contains("TDFieldOptionViewOnly") == true) {
            FieldContainer.FieldStatus.VIEW_ONLY
        } else {
            FieldContainer.FieldStatus.DEFAULT
        }

        configureLayout()

        // Initialize views
        lockedIcon = FieldIconFactory.createWarningIcon(context)

        // addAsyncValidationViews checks the same option, so it only adds these icons when they
        // were created here.
        if (tdField?.params?.contains("TDFieldOptionAsyncValidation") == true) {
            iconDone = FieldIconFactory.createInfoView(context)
            iconAsyncValidationError = createAsyncErrorIcon()
        } else {
            iconDone = null
            iconAsyncValidationError = null
        }

        // Kept as a field so setStatus can switch its state later; it is also installed as the
        // view's background.
        backgroundStateList = ButtonBackground.fromStyle(componentStyle)
        background = backgroundStateList
    }

    private fun configureLayout() {
        // Width fills the parent, height comes from a dimension resource, and an 8 dp top margin
        // separates rows.
        val mdlFieldHeight = resources.getDimensionPixelSize(DimenIds.fieldHeight)
        id = ResourceIds.formField
        orientation = HORIZONTAL
        val paramss = LayoutParams(LayoutParams.MATCH_PARENT, mdlFieldHeight)
        paramss.topMargin = (DimensionUtils2.dpToPx(8))
        layoutParams = paramss
    }

    // ========== FieldContainer Interface Implementation ==========

    override fun getBypassIsValid(): Boolean = bypassIsValid

    override fun setBypassIsValid(bypassIsValid: Boolean) {
        this.bypassIsValid = bypassIsValid
    }

    fun getAsyncValidationError(): String? {
        return asyncValidator.getErrorMessage()
    }

    open fun getAsyncValidationListener(): AnalyticsSink? = asyncValidationListener

    override fun setAsyncValidationListener(listener: AnalyticsSink?) {
        asyncValidationListener = listener
    }

    override fun setContainerEnabled(enabled: Boolean) {
        setEnabled(enabled)
    }

    /**
     * Any enable call resets status to DEFAULT, which clears WARNING, ERROR or FOCUSED; setStatus
     * may still turn it into VIEW_ONLY or DISABLED from params.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        val s = if (!enabled) FieldContainer.FieldStatus.DISABLED else FieldContainer.FieldStatus.DEFAULT
        setStatus(s)
    }

    override fun getFieldValue(): String? = resolveFieldValue()

    override fun setFieldValue(value: String?) {
        applyFieldValue(value)
    }

    override fun getStatus(): FieldContainer.FieldStatus = status

    override fun setStatus(value: FieldContainer.FieldStatus) {
        // Params override the requested value: view-only beats locked, and both beat any request,
        // e.g. setStatus(FOCUSED) on a locked field stores DISABLED and runs the disabled branch.
        var status = value
        if (tdField?.params?.contains("TDFieldOptionViewOnly") == true) {
            status = FieldContainer.FieldStatus.VIEW_ONLY
        } else if (tdField?.params?.contains("TDFieldOptionLocked") == true) {
            status = FieldContainer.FieldStatus.DISABLED
        }
        this.status = status

        when (status) {
            // DEFAULT clears the activity's focus flag and resets the parent form's status through
            // setFormStatus.
            FieldContainer.FieldStatus.DEFAULT -> {
                backgroundStateList.applyState(ButtonBackground.ButtonState.DEFAULT)
                onDefaultState()
                mainAct.isFieldFocused = false
                setFormStatus(FormView.FormStatus.Default)
            }
            FieldContainer.FieldStatus.WARNING -> {
                backgroundStateList.applyState(ButtonBackground.ButtonState.WARNING)
                onWarningState()
            }
            FieldContainer.FieldStatus.ERROR -> {
                backgroundStateList.applyState(ButtonBackground.ButtonState.ERROR)
                onErrorState()
            }
            FieldContainer.FieldStatus.FOCUSED -> {
                backgroundStateList.applyState(ButtonBackground.ButtonState.FOCUSED)
                mainAct.isFieldFocused = true
                onFocusedState()
                // When the parent is not a FormView, this return ends setStatus after the hook has
                // already run; otherwise the form status is reset to Default.
                var parent1 = parent
                if (parent1 !is FormView) return
                var parent = parent1
                parent.formStatus = FormView.FormStatus.Default
            }
            FieldContainer.FieldStatus.VIEW_ONLY -> {
                backgroundStateList.applyState(ButtonBackground.ButtonState.LOCKED)
                // Both VIEW_ONLY and DISABLED hide every child of the status container, but only
                // VIEW_ONLY then shows the locked icon.
                getStatusContainer()?.let {
                    it.children.forEach { vention ->
                        vention.visibility = GONE
                    }
                }
                lockedIcon.visibility = View.VISIBLE
                onViewOnlyState()
            }
            FieldContainer.FieldStatus.DISABLED -> {
                backgroundStateList.applyState(ButtonBackground.ButtonState.DISABLED)
                getStatusContainer()?.let {
                    it.children.forEach { vention ->
                        vention.visibility = GONE
                    }
                }
                onDisabledState()
            }
            else -> {}
        }
    }

    // ========== Members the screens call ==========

    fun getField(): Field = tdField

    open fun setTextValue(value: String) = setText(value)

    /** Shows styled text (e.g. with the current-location mark) in the text input. */
    fun setDecoratedText(text: CharSequence) {
        (this as? CloseableTextFieldContainer)?.textInputView?.setText(text)
    }

    open fun getCloseButton(): View? = null

    /**
     * Works only for subclasses that also implement LoadingFieldContainer; for others the cast
     * yields null and nothing happens.
     */
    fun showLoading() = (this as? LoadingFieldContainer)?.setLoading(true)

    fun hideLoading() = (this as? LoadingFieldContainer)?.setLoading(false)

    fun setOnAsyncValidationListener(listener: AnalyticsSink?) = setAsyncValidationListener(listener)

    // ========== Abstract Methods ==========

    abstract override fun getText(): String

    abstract override fun setText(text: String)

    /**
     * Sets the view's value.
     */
    protected abstract fun applyFieldValue(value: String?)

    // ========== Protected Methods for Subclasses ==========

    /**
     * Gets the display text shown in the view.
     */
    protected open fun getDisplayText(): String? {
        return getText()
    }

    /**
     * Gets the field value; search fields map the displayed text to the matching entry's value.
     */
    protected open fun resolveFieldValue(): String? {
        // Non-search fields, or search fields with no matching entry, return the display text
        // unchanged.
        var itemText = getDisplayText()

        if (tdField?.params?.contains("TDFieldOptionSearch") == true) {
            // Special handling for search fields
            val currentLocationString = "current_location".localized()
            // The localized current_location mark is removed before matching. For example, "Home"
            // followed by a space and the mark becomes "Home", and an entry
            // {"text":"Home","value":"42"} makes the result "42". The first matching entry wins.
            var cleanText = getText().replace(" $currentLocationString", "")
            val entries = SdkUtils.getFieldDataValue(tdField, "search_data")

            // If search_data is missing or not a JSONArray, the display text is returned.
            if (entries is JSONArray) {
                for (i in 0 until entries.length()) {
                    val entryJsonObj = entries.optJSONObject(i)
                    if (entryJsonObj != null) {
                        val keyString = entryJsonObj.optString("text")
                        // Entries with empty text are skipped, so an empty input cannot match
                        // them.
                        if (keyString.isNotEmpty() && cleanText == keyString) {
                            itemText = entryJsonObj.optString("value")
                            break
                        }
                    }
                }
            }
        }

        return itemText
    }

    protected fun applyViewOnlyOption() {
        if (tdField?.params?.contains("TDFieldOptionViewOnly") == true) {
            setStatus(FieldContainer.FieldStatus.VIEW_ONLY)
        }
    }

    protected fun validateIfEligible() {
        // Validation runs only for async fields that are neither locked nor view-only. The
        // emptiness check reads the Field's own text, not the view's, while the value sent comes
        // from getFieldValue.
        if (tdField?.params?.contains("TDFieldOptionAsyncValidation") == true) {
            if (tdField?.params?.contains("TDFieldOptionLocked") == true ||
                tdField?.params?.contains("TDFieldOptionViewOnly") == true
            ) {
                return
            }

            // Only validate when the field already has text
            if (tdField.text.isNotEmpty()) {
                asyncValidator.scheduleValidation(getFieldValue())
            }
        }
    }

    protected fun addAsyncValidationViews(container: ViewGroup) {
        if (tdField?.params?.contains("TDFieldOptionAsyncValidation") == true) {
            container.addView(iconAsyncValidationError)
            container.addView(iconDone)
        }
    }

    /**
     * Does nothing when the row is not inside a FormView.
     */
    protected fun setFormStatus(value: FormView.FormStatus) {
        var parent1 = parent
        if (parent1 !is FormView) return
        var parent = parent1
        parent.formStatus = value
    }

    protected fun getFormStatus(): FormView.FormStatus {
        var parent1 = parent
        if (parent1 !is FormView) return FormView.FormStatus.Default

        var parent = parent1
        // Falls back to Default both when there is no FormView parent and when the form's status
        // is null.
        return parent.formStatus ?: FormView.FormStatus.Default
    }

    protected open fun revalidate() {
        // Passes the current value to validateIfChanged, unlike runAsyncValidation
        // (onValueEntered) and validateIfEligible (scheduleValidation).
        asyncValidator.validateIfChanged(getFieldValue())
    }

    abstract override fun setContainerFocusable(focusable: Boolean)

    abstract override fun setContainerFocusableInTouchMode(focusableInTouchMode: Boolean)

    /**
     * Gets the container for status views.
     */
    abstract override fun getStatusContainer(): ViewGroup?

    abstract override fun getLeftIcon(): View?

    abstract override fun getItemChangedListener(): DropdownFieldContainer.ItemChangedListener?

    abstract override fun setItemChangedListener(listener: DropdownFieldContainer.ItemChangedListener?)

    // ========== State Callbacks (for override) ==========

    protected open fun onDefaultState() {}
    protected open fun onWarningState() {}
    protected open fun onErrorState() {}
    protected open fun onFocusedState() {}
    protected open fun onViewOnlyState() {}
    protected open fun onDisabledState() {}

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val drawableState = super.onCreateDrawableState(extraSpace)
        // Extends the inherited drawable state with entries for the current status, so drawables
        // can react to it.
        return withStatusStates(drawableState, getStatus())
    }

    // ========== Async Validation ==========

    protected open fun runAsyncValidation() {
        // Hands the current resolved value to the validator, which is created on first use.
        asyncValidator.onValueEntered(getFieldValue())
    }

    private fun createAsyncErrorIcon(): ImageView {
        val errIcon = FieldIconFactory.createIndicatorIcon(context)
        // A tap shows the validator's current error message through the activity; nothing happens
        // while that message is null.
        errIcon.setOnClickListener {
            val errorMessage = asyncValidator.getErrorMessage()
            errorMessage?.let { mainAct.showMessage(it) }
        }
        // The row's labelFor points to the error icon's id.
        labelFor = errIcon.id
        return errIcon
    }

    private fun createAsyncValidator(): FieldValidator {
        return FieldValidator(
            tdField,
            controller,
            { reqId: Long, msg: String? ->
                val listener = getAsyncValidationListener()
                // First callback: reports the request id and message to the listener, hides both
                // icons and turns loading on for LoadingFieldContainer subclasses.
                // finishValidation later turns loading off.
                listener?.recordError(reqId, msg)
                iconDone?.visibility = View.GONE
                iconAsyncValidationError?.visibility = View.GONE
                if (this is LoadingFieldContainer) {
                    setLoading(true)
                }
            },
            { reqId: Long, result: String? ->
                iconDone?.visibility = View.GONE
                // Second and fourth callbacks both show the error icon, hide the check and finish
                // with a failure announcement. Their localized messages differ only by the
                // trailing period.
                iconAsyncValidationError?.visibility = View.VISIBLE
                finishValidation("Validation Failed.".localized(), reqId)
            },
            { reqId: Long, result: String? ->
                iconAsyncValidationError?.visibility = View.GONE
                // Third callback hides the error icon and animates the check view, then finishes
                // with the success announcement.
                iconDone?.startDashAnimation()
                finishValidation("Validated Successfully.".localized(), reqId)
            },
            { reqId: Long, error: String? ->
                iconDone?.visibility = View.GONE
                iconAsyncValidationError?.visibility = View.VISIBLE
                finishValidation("Validation Failed".localized(), reqId)
            }
        )
    }

    private fun finishValidation(message: String, requestId: Long) {
        // Turns off the loading state that the first callback turned on, for LoadingFieldContainer
        // subclasses.
        if (this is LoadingFieldContainer) {
            setLoading(false)
        }
        val formFieldView = this.parent as? FormView
        // Hides the parent form's error message when the row sits inside a FormView.
        formFieldView?.hideErrorMessage()

        val listener = getAsyncValidationListener()
        // The listener receives the request id together with the validator's current error
        // message, which may be null.
        listener?.recordEvent(requestId, getAsyncValidationError())

        // Announces the localized outcome message for accessibility services.
        announceForAccessibility(message)
    }
}
