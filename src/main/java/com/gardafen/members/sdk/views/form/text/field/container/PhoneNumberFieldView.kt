/*
 * Combines a country-code dropdown and a phone-number text input into one horizontal form row that
 * acts as a single field. The init block lays out both children, wires the dropdown's selection
 * and spinner-close listeners, and attaches the formatter to the text input. It then syncs the
 * selected country, which puts its dial code in the input, and finally loads the field's saved
 * text. The status property drives both children: the view-only and locked params override any
 * requested status, and the picker param keeps the dropdown disabled. Values go in and out as JSON
 * with a country name and a number; reading the value strips the dial code from the input text.
 */
package com.gardafen.members.sdk.views.form.text.field.container

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.ui.getScreenName
import app.ui.AnalyticsSink
import app.ui.getNonNullString
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.FieldOption
import com.gardafen.members.sdk.views.FormFieldView
import com.gardafen.members.sdk.views.IntValueListener
import com.gardafen.members.sdk.views.PickerDropDownView
import com.gardafen.members.sdk.views.form.text.field.container.FieldContainer.FieldStatus
import phonecode.CountryChangeListener
import phonecode.CountryOptionPresenter
import res.ResourceIds
import units.DimensionUtils as DimensionUtils2
import org.json.JSONObject

/**
 * Both child containers are passed in and added as children here. They are cast to View, so each
 * must be a View at runtime.
 */
@SuppressLint("ViewConstructor")
class PhoneNumberFieldView(
    context: Context,
    private val tdField: Field,
    private val host: FormFieldView,
    private val phoneInputFormatter: CountryChangeListener,
    private val countryPhoneHelper: CountryOptionPresenter,
    private val countryCodeDropDown: DropdownFieldContainer,
    private val phoneNumberTextInput: CompositeFieldContainer
) : LinearLayout(context), CountryFieldContainer {

    companion object {
        /**
         * The gap between the dropdown and the input, in dp. It is converted to pixels before it
         * is applied as the dropdown's end margin.
         */
        private const val SPACING_DP = 8
    }

    /**
     * The init call to refreshSelectedCountry overwrites the -1. onDropDownSelected compares
     * against this value so that reselecting the same country does not reset the input.
     */
    private var lastSelectedIndex = -1
    /**
     * This is read from tdField on every access, so dropdown positions always index the current
     * options list.
     */
    private val countries get() = tdField.options
    override fun getLeftIcon() = leftIcon
    /**
     * leftIcon and statusContainer are always null for this composite view.
     */
    @get:JvmName("leftIconValue") val leftIcon: View? = null
    override fun getStatusContainer() = statusContainer
    @get:JvmName("statusContainerValue") val statusContainer: ViewGroup? = null
    override fun getBypassIsValid() = bypassIsValid
    override fun setBypassIsValid(value: Boolean) { bypassIsValid = value }
    /**
     * The field counts as optional when its params contain that flag, and callers may override
     * this later through setBypassIsValid.
     */
    @get:JvmName("bypassIsValidValue") @set:JvmName("bypassIsValidValue") var bypassIsValid: Boolean =
        tdField.params?.contains("TDFieldOptionIsOptional") == true

    override fun setAsyncValidationListener(value: AnalyticsSink?) { asyncValidationListener = value }
    @set:JvmName("asyncValidationListenerValue") var asyncValidationListener: AnalyticsSink? = null
    /**
     * It is computed from the params so the first status already respects view-only or locked. The
     * init block passes a non-default initial value through the setter.
     */
    override fun getStatus() = status
    override fun setStatus(value: FieldStatus) { status = value }
    @get:JvmName("statusValue") @set:JvmName("statusValue") var status: FieldStatus = resolveInitialStatus()
        set(value) {
            var sanitizedFieldStatus = value

            // View-only and locked fields keep that status whatever is requested
            when {
                tdField.params?.contains("TDFieldOptionViewOnly") == true -> {
                    sanitizedFieldStatus = FieldStatus.VIEW_ONLY
                }

                tdField.params?.contains("TDFieldOptionLocked") == true -> {
                    sanitizedFieldStatus = FieldStatus.DISABLED
                }
            }

            // For example, requesting ERROR on a locked field stores DISABLED, and requesting
            // FOCUSED on a view-only field stores VIEW_ONLY.
            field = sanitizedFieldStatus
            // The picker is enabled only when its param allows it and the field is neither
            // disabled nor view-only.
            val isPickerDisabled =
                tdField.params?.contains("TDFieldOptionDisabledCountryPicker") == true
            countryCodeDropDown.setContainerEnabled(
                !isPickerDisabled && field != FieldStatus.VIEW_ONLY && field != FieldStatus.DISABLED
            )
            // WARNING and ERROR leave the host's form status as it was, while every other status
            // resets it to Default.
            when (field) {
                FieldStatus.DEFAULT -> {
                    phoneNumberTextInput.setContainerEnabled(true)
                    phoneNumberTextInput.status = FieldStatus.DEFAULT
                    setFormStatusDefault()
                }

                FieldStatus.WARNING -> {
                    phoneNumberTextInput.setContainerEnabled(true)
                    phoneNumberTextInput.status = FieldStatus.WARNING
                }

                FieldStatus.ERROR -> {
                    phoneNumberTextInput.setContainerEnabled(true)
                    phoneNumberTextInput.status = FieldStatus.ERROR
                }

                FieldStatus.FOCUSED -> {
                    phoneNumberTextInput.setContainerEnabled(true)
                    phoneNumberTextInput.status = FieldStatus.FOCUSED
                    setFormStatusDefault()
                }

                FieldStatus.VIEW_ONLY -> {
                    phoneNumberTextInput.setContainerEnabled(false)
                    phoneNumberTextInput.status = FieldStatus.VIEW_ONLY
                    setFormStatusDefault()
                }

                FieldStatus.DISABLED -> {
                    phoneNumberTextInput.setContainerEnabled(false)
                    phoneNumberTextInput.status = FieldStatus.DISABLED
                    setFormStatusDefault()
                }
            }
        }

    /**
     * This is kept as one instance so the same listener object is handed to the dropdown.
     */
    private val dropDownListener = IntValueListener { onDropDownSelected(it) }

    override fun getFieldValue(): String? = buildFieldValue()
    override fun setFieldValue(value: String?) = applyFieldValue(value)

    override fun getItemChangedListener() = countryCodeDropDown.itemChangedListener
    override fun setItemChangedListener(value: DropdownFieldContainer.ItemChangedListener?) {
            countryCodeDropDown.itemChangedListener = value
        }

    /**
     * The order matters. Children are added before their margin is set so that they already have
     * layout params. setInitialText runs after refreshSelectedCountry, so the field's stored text
     * replaces the dial code written there.
     */
    init {
        configureLayout()
        addChildViews()
        configureCountryCodeMargin()
        configureViews()
        configurePhoneInput()
        refreshSelectedCountry()
        setInitialText()
        // A property initializer skips the custom setter, so this self-assignment runs the
        // setter's child and picker updates for non-default starting statuses.
        if (status != FieldStatus.DEFAULT) status = status
        // Test-facing content descriptions and markers are set only when SdkCore is enabled.
        if (SdkCore.enabled) {
            phoneNumberTextInput.textInputView.contentDescription = "_PhoneInput_${tdField.title}"
            (countryCodeDropDown.dropDown as? PickerDropDownView)?.accessibilityMarker =
                "${tdField.name}|${tdField.getScreenName()}"
        }
    }

    /**
     * The focus settings are forwarded to both children so the row behaves as one focusable unit.
     */
    override fun setContainerFocusable(focusable: Boolean) {
        countryCodeDropDown.setContainerFocusable(focusable)
        phoneNumberTextInput.setContainerFocusable(focusable)
    }

    override fun setContainerFocusableInTouchMode(focusableInTouchMode: Boolean) {
        countryCodeDropDown.setContainerFocusableInTouchMode(focusableInTouchMode)
        phoneNumberTextInput.setContainerFocusableInTouchMode(focusableInTouchMode)
    }

    private fun isSelectionChanged() = selectedCountryIndex != lastSelectedIndex

    private fun setInitialText() {
        phoneNumberTextInput.textInputView.setText(tdField.text)
    }

    /**
     * The hard cast throws if the dropdown is not a PickerDropDownView. A position of -1,
     * meaning nothing is selected, makes getSelectedCountry return null.
     */
    private val selectedCountryIndex get() =
        (countryCodeDropDown.dropDown as PickerDropDownView).selectedItemPosition

    /**
     * getOrNull returns null for -1 or for any position outside the options list.
     */
    override fun getSelectedCountry() = countries.getOrNull(selectedCountryIndex)

    override fun getText(): String = phoneNumberTextInput.text
    override fun setText(value: String) {
            phoneNumberTextInput.text = value
        }

    /**
     * The dropdown is added first, so it sits at the start of the horizontal row.
     */
    private fun addChildViews() {
        addView(countryCodeDropDown as View)
        addView(phoneNumberTextInput as View)
    }


    /**
     * The status setter runs last, so a view-only or locked field overrides the requested enabled
     * state for the phone input. The picker is then set again from its own param and the status.
     */
    override fun setContainerEnabled(enabled: Boolean) {
        countryCodeDropDown.setContainerEnabled(enabled)
        phoneNumberTextInput.setContainerEnabled(enabled)
        status = if (enabled) FieldStatus.DEFAULT else FieldStatus.DISABLED
    }

    private fun configureCountryCodeMargin() {
        val countryCodeView = countryCodeDropDown as View
        // This cast holds because LinearLayout child params extend MarginLayoutParams.
        val params = countryCodeView.layoutParams as MarginLayoutParams
        params.marginEnd = DimensionUtils2.dpToPx(SPACING_DP)
        countryCodeView.layoutParams = params
    }


    /**
     * Any missing piece (null input, bad JSON, or an unknown country name) returns silently and
     * leaves the view unchanged. For example, if toDialCode gives "+1" and phoneNumber is
     * "5551234", the input ends up showing "+15551234".
     */
    private fun applyFieldValue(value: String?) {
        if (value == null) return
        val pair = parseFieldValue(value) ?: return
        val index = findCountryIndex(pair.first) ?: return
        val country = countries.getOrNull(index) ?: return
        val countryCode = countryPhoneHelper.toDialCode(country)

        countryCodeDropDown.setDropdownSelection(index)
        // This also records the new index as lastSelectedIndex, so a later dropdown callback for
        // the same position is ignored. Its dial-code text is then replaced on the next line.
        refreshSelectedCountry()
        text = countryCode + pair.second
    }


    /**
     * The position is read from the dropdown itself. Only a real change re-applies the country
     * format and resets the input to the new dial code.
     */
    private fun onDropDownSelected(index: Int) {
        if (isSelectionChanged()) {
            lastSelectedIndex = selectedCountryIndex
            refreshSelectedCountry()
        }
    }

    /**
     * Returns the first option whose name matches regardless of case, or null when none match.
     */
    private fun findCountryIndex(countryName: String): Int? {
        tdField.options.forEachIndexed { index, country ->
            if (country.name.equals(countryName, ignoreCase = true)) return index
        }
        return null
    }

    /**
     * Removes every occurrence of the dial code from the text and then trims it. For example, "+1
     * 5551234" with code "+1" becomes "5551234". Returns null when no country is selected or only
     * the code remains. The countryCode key holds the option's value, not its dial code.
     */
    private fun buildFieldValue(): String? {
        val selectedCountry = getSelectedCountry() ?: return null
        val code = countryPhoneHelper.toDialCode(selectedCountry)
        val input = text.replace(code, "").trim()

        return if (input.isNotEmpty()) {
            JSONObject().apply {
                put("countryName", selectedCountry.name)
                put("countryCode", selectedCountry.value)
                put("phoneNumber", input)
            }.toString()
        } else {
            null
        }
    }

    private fun configureCountryCodeWidth() {
        val countryCodeView = countryCodeDropDown as View
        val lp = countryCodeView.layoutParams
        // The dropdown gets a fixed 70 dp width, and the input fills the rest of the row.
        lp.width = DimensionUtils2.dpToPx(70)
        countryCodeView.layoutParams = lp
    }

    private fun applyCountryFormat(country: FieldOption) {
        phoneInputFormatter.setCountryOption(country)
    }

    private fun parseFieldValue(value: String): Pair<String, String>? {
        // Malformed JSON yields null. A name or number that getNonNullString reports as null also
        // yields null.
        val json = runCatching { JSONObject(value) }.getOrNull() ?: return null
        val countryName = json.getNonNullString("countryName") ?: return null
        val phoneNumber = json.getNonNullString("phoneNumber") ?: return null
        return countryName to phoneNumber
    }

    /**
     * lastSelectedIndex is updated even when nothing is selected. In that case the formatter and
     * the input text are left untouched.
     */
    private fun refreshSelectedCountry() {
        lastSelectedIndex = selectedCountryIndex
        val selectedCountry = getSelectedCountry() ?: return

        applyCountryFormat(selectedCountry)
        // This replaces whatever was typed with just the new country's dial code.
        setPhoneInputInitText(selectedCountry)
    }


    private fun setFormStatusDefault() {
        host.formStatus = FormFieldView.FormStatus.Default
    }


    private fun setPhoneInputInitText(country: FieldOption) {
        phoneNumberTextInput.text = countryPhoneHelper.toDialCode(country)
    }

    /**
     * Only the picker param is checked here. The status setter later also disables the picker for
     * view-only or disabled statuses.
     */
    private fun configureCountryPicker() {
        val isPickerDisabled =
            tdField.params?.contains("TDFieldOptionDisabledCountryPicker") == true
        countryCodeDropDown.setContainerEnabled(!isPickerDisabled)
    }


    private fun configureLayout() {
        id = ResourceIds.phoneNumberContainer
        orientation = HORIZONTAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    private fun configureViews() {
        configureCountryCodeWidth()
        configureCountryPicker()
        bindDropDownListener()
        bindSpinnerEvents()
    }

    private fun bindDropDownListener() {
        countryCodeDropDown.setDropDownSelectedListener(dropDownListener)
    }

    private fun bindSpinnerEvents() {
        countryCodeDropDown.setSpinnerEventListener(object : PickerDropDownView.SpinnerEventsListener {
            override fun onOpen() {

            }

            override fun onClose() {
                // Closing the country list returns the input's status to DEFAULT, while opening it
                // changes nothing.
                phoneNumberTextInput.status = FieldStatus.DEFAULT
            }
        })
    }

    private fun configurePhoneInput() {
        // The formatter is attached as a text watcher, so it sees every edit and receives its
        // country through applyCountryFormat.
        phoneNumberTextInput.textInputView.inputType = InputType.TYPE_CLASS_PHONE
        phoneNumberTextInput.textInputView.addTextChangedListener(phoneInputFormatter)
        // An editor action on the keyboard resets the host form's status to Default.
        phoneNumberTextInput.setEditTextActionListener {
            setFormStatusDefault()
        }
    }

    /**
     * Uses the same precedence as the status setter: view-only is checked before locked.
     */
    private fun resolveInitialStatus(): FieldStatus {
        if (tdField.params?.contains("TDFieldOptionViewOnly") == true) return FieldStatus.VIEW_ONLY
        if (tdField.params?.contains("TDFieldOptionLocked") == true) return FieldStatus.DISABLED
        return FieldStatus.DEFAULT
    }
}
