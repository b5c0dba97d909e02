/*
 * Builds a vertical form field that shows each option of a Field as a FieldOptionView checkbox,
 * either stacked or in a nested horizontal row, with an optional top divider, title label and a
 * hidden error line beneath. The order of steps in init fixes the order of the children. Each
 * option view is kept in optionViews by option name and also stored on its FieldOption.view, and
 * the value, validation and property methods read checked state back through FieldOption.view.
 * Error display is driven from outside by setErrorMessage and then setErrorStatus, and checking
 * any option hides a visible error line again.
 */
package com.gardafen.members.sdk.views

import resources.ColorIds
import resources.DimenIds
import resources.DrawableIds
import resources.ResourceIds
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import app.ui.getScreenName
import app.form2.FieldRenderer
import app.form2.FieldStyle
import app.fields.applyDrawableTint
import app.fields.localize
import app.fields.localizeOrFormat
import app.fields.setBooleanTag
import app.fields.applyTypography as setTypography
import app.screens.VideoVisitListener
import app.ui.FieldErrorDisplay
import app.ui.FieldErrorState
import app.ui.FieldView
import app.ui.SdkUtils
import app.ui.Logger2 as FieldLogger
import app.ui.findParentGroup
import com.gardafen.members.sdk.MainActivity
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.FieldOption
import com.gardafen.members.sdk.data.field.FieldProperty
import com.gardafen.members.sdk.views.form.text.label.FormTextLabelTextView
import fieldstate.FieldHost
import units.dp as dpToPx

/**
 * Form field that shows the options of a field as a group of checkboxes.
 */
open class FormCheckboxContainer(
    private val activity: MainActivity,
    @get:JvmName("boundField") val field: Field,
    private val controller: VideoVisitListener
) : LinearLayout(activity), FieldView, FieldHost, FieldErrorDisplay {

    /**
     * Returns the constructor's field; the property getter is renamed with JvmName so it does not
     * clash with this method on the JVM.
     */
    override fun getField() = field

    companion object {
        private var containerTag = "formCheckboxContainer"

        /** Returns the type name of this container. */
        val containerTagName get() = containerTag

        /**
         * Creates a container for the field and adds it to the given group at the given index.
         */
        fun create(
            context: MainActivity,
            root: ViewGroup,
            field: Field,
            index: Int,
            controllerActions: VideoVisitListener
        ): Boolean {
            // The container is built, inserted at index in root, and only then given its margins;
            // the value returned is the result of FieldRenderer.addToGroup.
            val container = FormCheckboxContainer(context, field, controllerActions)
            val result = FieldRenderer.addToGroup(context, root, index, container, field)
            FieldRenderer.applyFieldMargins(context, field)
            return result
        }

        /**
         * Only a check hides the error, and only when the error line exists and is visible, so no
         * transition starts needlessly; unchecking never brings the error back.
         */
        private fun onOptionCheckedChanged(container: FormCheckboxContainer, button: CompoundButton, isChecked: Boolean) {
            if (isChecked) {
                val label = container.errorText
                if (label != null && label.getVisibility() == View.VISIBLE) {
                    container.updateErrorVisibility(false)
                }
            }
        }
    }

    private val fieldState = FieldErrorState(field)
    /**
     * Insertion-ordered, so iteration follows field.options; if two options share a name, only the
     * later view stays in this map while both are added to the layout.
     */
    val optionViews: MutableMap<String, FieldOptionView> = LinkedHashMap()
    /**
     * Target for option views: this container itself, or the horizontal row from addOptionLayout,
     * which therefore has to run before addCheckboxes.
     */
    private var optionContainer: ViewGroup = this
    private val horizontalLayout = field.params?.contains("TDFieldOptionHorizontalLayout") == true
    /**
     * Resolved on the first transition, preferring the signup scroll view ancestor and falling
     * back to the direct parent; the result, null included, is cached from then on.
     */
    private val sceneRootLazy: Lazy<ViewGroup?> = lazy {
        findParentGroup(ResourceIds.signupScrollView)
            ?: (parent as? ViewGroup)
    }
    /**
     * An agreement field that is also marked optional is validated and messaged like an ordinary
     * option list.
     */
    private val isAgreement = field.params?.contains("TDFieldOptionIsAgreement") == true &&
            field.params?.contains("TDFieldOptionIsOptional") != true
    private var titleLabel: FormTextLabelTextView? = null
    private var errorText: AppCompatTextView? = null
    /**
     * View of the final option added; getFieldValue reads its checked state as the accepted flag
     * for agreements.
     */
    private var lastCheckbox: FieldOptionView? = null
    /**
     * Written only by setErrorStatus; isValid reports its negation rather than any checked state.
     */
    private var errorStatus = false
    private var errorMessage: String? = null

    /**
     * Children are added in a fixed order: bottom divider, title, option row if horizontal,
     * options with their item dividers, then the error line.
     */
    init {
        // Registered before anything else, so getFieldValue's agreement branch finds field.view to
        // be this container.
        field.view = this
        orientation = VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        addBottomDivider()
        addTitleLabel()
        if (horizontalLayout) addOptionLayout()
        addCheckboxes()
        addErrorText()
        if (SdkCore.enabled) {
            contentDescription = "_FormCheckBoxContainer_" + field.name + "|" + field.getScreenName()
        }
    }

    /**
     * Animates the next layout change, such as the error line appearing, within the scene root,
     * and does nothing when no root is found.
     */
    private fun beginDelayedTransition() {
        getSceneRootForTransition()?.let(TransitionManager::beginDelayedTransition)
    }

    /**
     * Used in the "at least one selected item" message: the field title if set, otherwise a
     * localized agreement label for agreements, otherwise the raw field name.
     */
    private fun getFieldTitle() = when {
        !field.title.isNullOrEmpty() -> field.title
        isAgreement -> localizeOrFormat("Required agreement")
        else -> field.name
    }

    private fun getSceneRootForTransition(): ViewGroup? = sceneRootLazy.value

    /**
     * Builds a full-width line with the divider height and colour that is skipped by accessibility
     * and focus, with the given bottom margin in pixels.
     */
    private fun createDivider(bottomMargin: Int): View {
        val divider = View(activity)
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, divider.resources.getDimensionPixelSize(DimenIds.dividerHeight))
        layoutParams.bottomMargin = bottomMargin
        divider.layoutParams = layoutParams
        divider.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        divider.isFocusable = false
        divider.setBackgroundColor(ResourcesCompat.getColor(divider.resources, ColorIds.dividerColor, null))
        return divider
    }

    /**
     * The mode comes from getCheckboxMode, so a subclass can change how every option renders.
     */
    private fun createCheckbox(index: Int, option: FieldOption): FieldOptionView {
        return FieldOptionView.create(this, activity, controller, option, getCheckboxMode(), index)
    }

    /**
     * Starts as GONE and is shown only through updateErrorVisibility; setLabelFor links this
     * container to the error text for accessibility.
     */
    private fun addErrorText() {
        val errorText = AppCompatTextView(context)
        errorText.id = View.generateViewId()
        errorText.visibility = View.GONE
        errorText.compoundDrawablePadding = 8.dpToPx
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        layoutParams.bottomMargin = 8.dpToPx
        errorText.layoutParams = layoutParams
        errorText.setTextColor(-15197927)
        errorText.setTypography(FieldStyle.ERROR)
        errorText.setCompoundDrawablesWithIntrinsicBounds(DrawableIds.errorIcon, 0, 0, 0)
        errorText.applyDrawableTint(-3591910)
        setLabelFor(errorText.id)
        addView(errorText)
        this.errorText = errorText
    }

    /**
     * For each option in order: in horizontal mode it shrinks to its content with a 16dp end
     * margin; then it is added, linked both ways, refreshed, and given a listener, and an optional
     * divider follows.
     */
    private fun addCheckboxes() {
        field.options.forEachIndexed { index, option ->
            val checkbox = createCheckbox(index, option)
            if (horizontalLayout) {
                val layoutParams = checkbox.layoutParams as MarginLayoutParams
                layoutParams.width = LayoutParams.WRAP_CONTENT
                layoutParams.marginEnd = 16.dpToPx
                checkbox.layoutParams = layoutParams
            }
            optionContainer.addView(checkbox)
            option.view = checkbox
            optionViews[option.name] = checkbox
            checkbox.refreshState()
            checkbox.checkedChangeListener = CompoundButton.OnCheckedChangeListener { view, checked ->
                onOptionCheckedChanged(this, view, checked)
            }
            setFiledOptionItemSeparator(option)
            lastCheckbox = checkbox
        }
    }

    /**
     * The new row keeps LinearLayout's default horizontal orientation.
     */
    private fun addOptionLayout() {
        addView(LinearLayout(context).apply { optionContainer = this })
    }

    /**
     * A null or empty optionName targets every option, otherwise only options with that name; only
     * views whose isValid is false get the flag. The error line shows only when hasError is true
     * and a message is given, so setErrorStatus(true) with no stored message marks options but
     * keeps the line hidden.
     */
    private fun setOptionErrorStatus(hasError: Boolean, optionName: String?, errorMessage: String? = null) {
        field.options
            .filter { optionName.isNullOrEmpty() || it.name == optionName }
            .mapNotNull { it.view as? FieldOptionView }
            .filter { !it.isValid }
            .forEach { it.setErrorStatus(hasError) }
        errorText?.text = errorMessage
        updateErrorVisibility(hasError && errorMessage != null)
    }

    /**
     * The divider flag is read from the option's own field params. Dividers go into this
     * container, not the option row, and are left out in horizontal mode.
     */
    private fun setFiledOptionItemSeparator(option: FieldOption) {
        val optionField = option.field
        if (optionField.params?.contains("TDFieldOptionShowDividerBetweenItems") == true && !horizontalLayout) {
            val dividerMargin = resources.getDimensionPixelSize(DimenIds.itemDividerMargin)
            addView(createDivider(dividerMargin))
        }
    }

    /**
     * No label is made for a blank title or when it is hidden, so titleLabel can stay null and
     * later recolouring and refresh skip it.
     */
    private fun addTitleLabel() {
        if (field.title.isNullOrBlank()) return
        if (field.params?.contains("TDFieldOptionHideTitle") == true) return

        val titleLabel = FormTextLabelTextView(activity)
        titleLabel.text = field.title ?: ""
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        layoutParams.bottomMargin = titleLabel.resources.getDimensionPixelSize(DimenIds.titleBottomMargin)
        titleLabel.layoutParams = layoutParams
        titleLabel.setFormTextLabelAccessibilityDelegate(field)
        titleLabel.setTextColor(-11118761)
        titleLabel.setTypography(FieldStyle.LABEL)
        addView(titleLabel)
        this.titleLabel = titleLabel
    }

    /**
     * When item dividers are also enabled, the top divider takes the item margin so the spacing
     * matches.
     */
    private fun addBottomDivider() {
        if (field.params?.contains("TDFieldOptionHasBottomDivider") == true) {
            var dividerMargin = DimenIds.bottomDividerMargin
            if (field.params?.contains("TDFieldOptionShowDividerBetweenItems") == true) {
                dividerMargin = DimenIds.itemDividerMargin
            }
            addView(createDivider(resources.getDimensionPixelSize(dividerMargin)))
        }
    }

    /**
     * The title colour switches along with the error line, so both always show the same state.
     */
    private fun updateErrorVisibility(isError: Boolean) {
        beginDelayedTransition()
        errorText?.visibility = if (isError) View.VISIBLE else View.GONE
        titleLabel?.setTextColor(if (isError) -3591910 else -11118761)
    }

    /**
     * Agreements need every option valid, optional fields always pass, an empty option list fails,
     * and otherwise one checked option is enough. For example, a non-optional field with A checked
     * and B unchecked returns true.
     */
    fun hasValidValue(): Boolean {
        return when {
            isAgreement -> areAllOptionsChecked()
            field.params?.contains("TDFieldOptionIsOptional") == true -> true
            optionViews.isEmpty() -> false
            else -> optionViews.values.any { it.isOptionChecked }
        }
    }

    override fun reset() {}

    /**
     * Tests isValid on each view rather than isOptionChecked, and returns true for an empty map.
     */
    fun areAllOptionsChecked() = optionViews.values.all { it.isValid }

    override fun isValid() = !errorStatus

    /**
     * Zero is returned only for exactly one option with blank text; for zero options the size test
     * short-circuits, so first() is never called.
     */
    override fun getBottomMargin() =
        if (field.options.size != 1 || field.options.first().text.isNotBlank()) resources.getDimensionPixelSize(DimenIds.fieldBottomMargin) else 0

    /**
     * Subclasses override this to choose a different option mode.
     */
    protected open fun getCheckboxMode(): FieldOptionView.FieldOptionMode = FieldOptionView.FieldOptionMode.MODE_CHECKBOX

    protected fun getController(): VideoVisitListener = controller

    /**
     * For agreements, the result is null once all options are valid, else the field's
     * validation_error_string data when it is a String, else a name-specific or generic localized
     * message. For other fields, the result is null when optional or hasValidValue holds, else a
     * message built with getFieldTitle.
     */
    override fun getFieldErrorMessage(): String? = when {
        isAgreement -> {
            if (!areAllOptionsChecked()) {
                when (val fieldDataValue = SdkUtils.getFieldDataValue(field, "validation_error_string")) {
                    is String -> fieldDataValue
                    else -> when (field.name) {
                        "terms_of_service", "termsAndConditions" -> "Please confirm that you agree ${localize("to the Terms and Conditions and Privacy Policy in order to continue.")}"
                        "sharing_phi_disclosure" -> "Please confirm that you agree to Examplecare's ${localize("health information release policy in order to continue.")}"
                        else -> localize("Please accept the required agreements in order to continue.")
                    }
                }
            } else null
        }

        field.params.contains("TDFieldOptionIsOptional") || hasValidValue() -> null
        else -> localize("%s must have at least one selected item.", getFieldTitle())
    }

    /**
     * Params are checked in order and the first match wins: list of checked values, list of
     * checked texts, agreement map, then a flag per option. For example, options a checked and b
     * unchecked give {a=YES, b=NO} with ReturnFullBool and {a=Y, b=N} without it.
     */
    override fun getFieldValue(): Any? {
        return when {
            field.params?.contains("TDFieldOptionReturnValueArray") == true
            -> field.options.filter { (it.view as? FieldOptionView)?.isOptionChecked == true }.map { it.value }

            field.params?.contains("TDFieldOptionReturnArray") == true
            -> field.options.filter { (it.view as? FieldOptionView)?.isOptionChecked == true }.map { it.text }

            // Produces {field.name: {agreement_id, accepted}}; the id is the action data's
            // agreement_id as text, and optInt gives 0 when it is missing.
            field.params?.contains("TDFieldOptionIsAgreement") == true
                    && field.view is FormCheckboxContainer
                    && field.action?.data != null
            -> mapOf(field.name to hashMapOf(
                "agreement_id" to field.action.data.optInt("agreement_id").toString(),
                "accepted" to ((field.view as FormCheckboxContainer).lastCheckbox?.isOptionChecked ?: false)
            ))

            else -> {
                val optionValues = HashMap<String, Any>()
                val returnFullFormat = field.params?.contains("TDFieldOptionReturnFullBool") == true
                for (option in field.options) {
                    optionValues.put(
                        option.name,
                        if ((option.view as? FieldOptionView)?.isOptionChecked == true) if (returnFullFormat) "YES" else "Y"
                        else if (returnFullFormat) "NO" else "N"
                    )
                }
                optionValues
            }

        }
    }

    /**
     * Returns true only when the property was applied.
     */
    override fun applyProperty(property: FieldProperty): Boolean {
        return when (property.type) {
            // IS_SELECTED needs a strict true or false value in any case, plus a fieldOptionName
            // in data; it returns setOptionChecked's result, so an unknown option name gives
            // false.
            FieldProperty.Type.IS_SELECTED -> property.value?.lowercase()?.toBooleanStrictOrNull()?.let {
                property.data?.let { data ->
                    var fieldOptionName: String? = null
                    if (data.has("fieldOptionName") && !data.isNull("fieldOptionName")) {
                        try {
                            fieldOptionName = data.getString("fieldOptionName")
                        } catch (e: Exception) {
                            FieldLogger.logError(data, e.message)
                        }
                    }
                    if (fieldOptionName != null) {
                        return setOptionChecked(it, fieldOptionName)
                    }
                }
                return false
            } ?: false

            // The view is tagged before the value is parsed. With no fieldOptionName the status
            // applies to all options, and because no message is passed, the error text is cleared
            // and the line hidden.
            FieldProperty.Type.IS_ERROR_STATUS -> {
                setBooleanTag(true)
                property.value?.lowercase()?.toBooleanStrictOrNull()?.let {
                    var fieldOptionName: String? = null
                    property.data?.let { data ->
                        if (data.has("fieldOptionName") && !data.isNull("fieldOptionName")) {
                            try {
                                fieldOptionName = data.getString("fieldOptionName")
                            } catch (e: Exception) {
                                FieldLogger.logError(data, e.message)
                            }
                        }
                    }
                    setOptionErrorStatus(it, fieldOptionName, null)
                    true
                } ?: false
            }

            // Unchecks only options that are checked, so views already clear are left alone.
            FieldProperty.Type.CLEAR_INPUT -> {
                for(option in optionViews.values) {
                    if (option.isOptionChecked)
                        option.setChecked(false)
                }
                true
            }

            else -> false
        }
    }


    /**
     * Reapplies the label typography and refreshes each option view, for example after a style
     * change.
     */
    override fun refresh() {
        titleLabel?.let {
            it.setTypography(FieldStyle.LABEL)
        }
        for (option in optionViews.values) {
            option.refreshState()
        }
    }

    /**
     * Clears the error flag on every option view currently in error, whatever checkbox is passed.
     */
    open fun clearErrorsFor(checkbox: FieldOptionView) {
        field.options.mapNotNull { it.view as? FieldOptionView }.filter { it.hasError() }
            .forEach { it.setErrorStatus(false) }
    }

    /**
     * Only the first option with this name that holds a FieldOptionView is used, and setChecked
     * runs only when the state differs. The result is true for a match even when nothing changed,
     * false when no option matches.
     */
    fun setOptionChecked(checked: Boolean, optionName: String): Boolean {
        for (fieldOption in field.options) {
            if (fieldOption.name != optionName) {
                continue
            }
            val fieldOptionView = fieldOption.view
            if (fieldOptionView !is FieldOptionView) {
                continue
            }
            if (checked && !fieldOptionView.isOptionChecked) {
                fieldOptionView.setChecked(true)
            } else if (!checked && fieldOptionView.isOptionChecked) {
                fieldOptionView.setChecked(false)
            }
            return true
        }
        return false
    }

    /**
     * Margins are applied again on each attach, in addition to the call in create.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        FieldRenderer.applyFieldMargins(activity, field)
    }

    /**
     * Shows the message stored by setErrorMessage, so that has to be called first for the text to
     * appear.
     */
    override fun setErrorStatus(status: Boolean) {
        errorStatus = status
        setOptionErrorStatus(status, null, errorMessage)
    }

    /**
     * Accepts the map shape that getFieldValue produces, with keys matched against option names. A
     * String counts as checked when it equals YES or Y, depending on ReturnFullBool, so "Y"
     * unchecks when that param is set; a nested map uses its accepted Boolean. Other inputs and
     * value types uncheck or are ignored.
     */
    override fun setFieldValue(value: Any) {
        if(value !is HashMap<*, *>) {
            return
        }

        for(key in value.keys) {
            if(key !is String) {
                continue
            }
            val fieldValue = value[key]

            val checked = when(fieldValue) {
                is String -> fieldValue == if (field.params?.contains("TDFieldOptionReturnFullBool") == true) "YES" else "Y"
                is HashMap<*, *> -> fieldValue["accepted"] as? Boolean ?: false
                else -> false
            }

            setOptionChecked(checked, key)
        }
    }

    protected fun getActivity(): MainActivity = activity

    /**
     * Exposes the view of the last option added, or null before any option exists.
     */
    val checkbox: FieldOptionView?
        get() = lastCheckbox

    /**
     * Only stores the text; it takes effect on the next setErrorStatus call.
     */
    override fun setErrorMessage(errorMessage: String?) {
        this.errorMessage = errorMessage
    }

}
