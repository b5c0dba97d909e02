/*
 * Builds a form-field row that shows a field's options in a PickerDropDownView. The row has a left
 * status icon, the picker, and a status container holding a progress spinner, a down arrow and a
 * lock icon. Option texts are copied into dropDownItems, and one index is shared by dropDownItems,
 * tdField.options and the picker, so selectedOption, the picker position and the options' selected
 * flags must stay in step. Field initializers run first; the init block then picks the starting
 * option, wires listeners and adds the views. Picker selections flow out through the item-changed,
 * value and controller callbacks, and bindProperty later rebuilds the list from new data.
 */
package com.gardafen.members.sdk.views.form.text.field.container

import res.DimenIds
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.AdapterView
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import app.fields.localizedOrEmpty
import app.form.FieldIconFactory
import form.bind
import app.ui.getScreenName
import app.screens2.BaseScreen
import app.ui.ButtonStyle
import app.ui.ScreenParser
import app.ui.SdkUtils
import app.ui.Logger2
import com.gardafen.members.sdk.MainActivity2
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.FieldOption
import com.gardafen.members.sdk.data.field.FieldProperty
import com.gardafen.members.sdk.views.FormFieldView
import com.gardafen.members.sdk.views.IntValueListener
import com.gardafen.members.sdk.views.LabelProvider
import com.gardafen.members.sdk.views.PickerDropDownView
import com.gardafen.members.sdk.views.form.text.field.container.FormFieldView as BaseFieldContainer
import accessibility.FieldAccessibilityDelegate

/**
 * Container used for dropdown fields; host is the outer field view whose title, error message,
 * focusability and click handling this class adjusts.
 */
class DropdownFieldView(

    mainAct: MainActivity2,
    private val host: FormFieldView,
    screen: BaseScreen?,
    tdField: Field,
    componentStyle: ButtonStyle,
    selectedValueProvider: LabelProvider,

    ) : BaseFieldContainer(tdField, mainAct, screen, componentStyle), DropdownFieldContainer {

    companion object {
        /**
         * Same value as View.GONE; used to hide the down arrow when the field is locked or
         * view-only.
         */
        const val GONE_VISIBILITY = 8
    }

    private var isLoading = false

    /**
     * Registered listener which gets notification from this Spinner when item has been changed. Uses [ItemChangedListener]
     */
    override fun getItemChangedListener() = itemChangedListener
    override fun setItemChangedListener(value: DropdownFieldContainer.ItemChangedListener?) { itemChangedListener = value }
    /**
     * Both accessors are renamed for the JVM so the property's generated getter and setter do not
     * clash with the explicit getItemChangedListener and setItemChangedListener overrides above.
     */
    @get:JvmName("itemChangedListenerValue") @set:JvmName("itemChangedListenerValue") var itemChangedListener: DropdownFieldContainer.ItemChangedListener? = null

    /**
     * Shared by the status container and the host, so a tap on either one is forwarded to the
     * dropdown as its own click.
     */
    private val statusClickListener = StatusClickListener(tdField, this)

    /**
     * Indicates selected item position of this Spinner. By default this value is -1.
     */
    var selectedOption = -1

    /**
     * Listener which gives information about dropdown field value has been changed.
     */
    override fun setDropDownSelectedListener(value: IntValueListener?) { dropDownSelectedListener = value }
    /**
     * Only the setter is renamed, because only a setter override exists for this property.
     */
    @set:JvmName("dropDownSelectedListenerValue") var dropDownSelectedListener: IntValueListener? = null

    /**
     * Listener notified when the PickerDropDownView opens or closes
     */
    override fun setSpinnerEventListener(value: PickerDropDownView.SpinnerEventsListener?) { spinnerEventListener = value }
    /**
     * Fed from the internal listener: onOpen runs after this view's own handling, and onClose runs
     * before the delayed accessibility announcement fires.
     */
    @set:JvmName("spinnerEventListenerValue") var spinnerEventListener: PickerDropDownView.SpinnerEventsListener? = null

    /**
     * Display texts in option order, so an index here matches tdField.options and the picker's
     * positions. The same list object is handed to the picker below and filled in the init block.
     */
    var dropDownItems = arrayListOf<String>()
    override fun getStatusContainer() = statusContainer
    /**
     * Declared before downArrow because createDownArrow attaches the click listener to this
     * container while fields are still being initialized.
     */
    @get:JvmName("statusContainerValue") val statusContainer = FieldIconFactory.createContainerLayout(mainAct, resources)
    override fun getLeftIcon() = leftIcon
    @get:JvmName("leftIconValue") val leftIcon = FieldIconFactory.createStatusIcon(context)
    override fun getSpinner() = spinner
    @get:JvmName("spinnerValue") val spinner = FieldIconFactory.createProgressSpinner(context)
    override fun getDownArrow() = downArrow
    @get:JvmName("downArrowValue") val downArrow = createDownArrow()
    override fun getDropDown() = dropDown
    @get:JvmName("dropDownValue") val dropDown =  PickerDropDownView(mainAct, tdField, dropDownItems, selectedValueProvider)


    init {
        // Runs before the views are added. It fills dropDownItems and picks the starting option
        // while itemChangedListener is still null, so the initial choice triggers no item-changed
        // callback.
        setDropdownSelector(createSpinnerEventListener())
        setupAccessibility()
        host.titleView?.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO)
        host.setDescendantFocusability(FOCUS_AFTER_DESCENDANTS)
        // Status icons are added in this order, so the spinner comes first, then the arrow, then
        // the lock icon.
        statusContainer.addView(spinner)

        statusContainer.addView(downArrow)
        statusContainer.addView(lockedIcon)

        addAsyncValidationViews(statusContainer)
        // Explicit indices keep the row order as icon, dropdown, then status area.
        addView(leftIcon, 0)
        addView(dropDown, 1)
        addView(statusContainer, 2)

        applyViewOnlyOption()
        validateIfEligible()
        // add accessibility attributes that allow editing of form field
        if (SdkCore.enabled) {
            this.bind(tdField)
            // The marker joins the field name and screen name with a pipe.
            dropDown.accessibilityMarker = "${tdField.name}|${tdField.getScreenName()}"
        }
    }


    /**
     * A locked or view-only field hides the arrow and leaves the status container without a click
     * listener. Otherwise, taps on the status area are forwarded to the dropdown through
     * statusClickListener.
     */
    private fun createDownArrow() = FieldIconFactory.createNonFocusableIcon(context).apply {
        if (tdField?.params?.contains("TDFieldOptionLocked") != true) {
            if (tdField?.params?.contains("TDFieldOptionViewOnly") != true) {
                statusContainer.setOnClickListener(statusClickListener)
            } else {
                visibility = GONE_VISIBILITY
            }
        } else {
            visibility = GONE_VISIBILITY
        }
        this@DropdownFieldView.setLabelFor(this.id)
    }

    private fun createSpinnerEventListener(): PickerDropDownView.SpinnerEventsListener {
        return object : PickerDropDownView.SpinnerEventsListener {
            override fun onClose() {
                // Outside touch mode the highlight is left to the focus listener, which clears it
                // only when focus leaves the dropdown.
                if (dropDown.isInTouchMode) {
                    setHighlighted(false)
                }

                val handler: Handler = mainAct.getMainHandler()
                // The announcement reads text when it runs, 100 ms later. For example, a non-empty
                // label yields the localized "Option selected." followed by "Dropdown Closed.".
                handler.postDelayed(Runnable {
                    if (text.isNotEmpty()) dropDown.announceForAccessibility("${"Option selected.".localizedOrEmpty()} ${"Dropdown Closed.".localizedOrEmpty()}")
                    else dropDown.announceForAccessibility("${"Nothing selected.".localizedOrEmpty()} ${"Dropdown Closed.".localizedOrEmpty()}")
                }, 100L)
                spinnerEventListener?.onClose()
            }

            override fun onOpen() {
                host.titleView?.setTextColor(-11118761)
                setHighlighted(true)
                // Opening clears any error message, hides the soft keyboard and keeps the arrow
                // visible before the popup is shown and announced.
                host.hideErrorMessage()
                downArrow.visibility = View.VISIBLE
                SdkUtils.setKeyboardShown(mainAct, false)
                dropDown.showPopup()
                dropDown.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                dropDown.announceForAccessibility("Dropdown Open".localizedOrEmpty())
                spinnerEventListener?.onOpen()
            }
        }
    }

    private fun setupAccessibility() {
        // The delegate reads the current label through getText, so spoken descriptions follow the
        // picker's position rather than selectedOption.
        val delegate = FieldAccessibilityDelegate(dropDown, tdField, ::getText)
        ViewCompat.setAccessibilityDelegate(dropDown, delegate)
    }

    private fun getShouldReturnDropDownFieldValue(): Boolean {
        // True only when selectedOption indexes an existing option whose value is non-empty. For
        // example, two options with selectedOption 2 give false.
        return if (selectedOption != -1 && tdField.options.size > 0 && tdField.options.size > selectedOption) {
            tdField.options[selectedOption].value.isNotEmpty()
        } else {
            false
        }
    }

    private fun setDropdownSelector(listener: PickerDropDownView.SpinnerEventsListener) {
        var hasSelectedOption = false
        for (i in 0 until tdField.options.size) {
            val option: FieldOption = tdField.options[i]
            dropDownItems.add(option.text)
            // Among options flagged selected, the last one wins because each overwrites
            // selectedOption. For example, flags on indexes 1 and 2 leave 2.
            if (option.selected) {
                selectedOption = i
                setText(option.text)
                hasSelectedOption = true
            }
        }
        // A single option is chosen if its text is non-empty. With several options and none
        // flagged, index 0 is chosen. With no options, selectedOption stays -1.
        if (tdField.options.size == 1) {
            val option: FieldOption = tdField.options[0]
            if (option.text.isNotEmpty()) {
                selectedOption = 0
                setText(option.text)
            }
        } else if (tdField.options.size > 1 && !hasSelectedOption) {
            selectedOption = 0
            setText(tdField.options[0].text)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dropDown.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO
            dropDown.defaultFocusHighlightEnabled = false
        }
        host.setClickListener(statusClickListener)
        dropDown.setBackgroundColor(Color.TRANSPARENT)
        dropDown.setSpinnerEventsListener(listener)
        // Every focus change hides the keyboard. Gaining focus highlights the field only outside
        // touch mode; in touch mode onOpen does the highlighting.
        dropDown.setOnFocusChangeListener { view, hasFocus ->
            SdkUtils.setKeyboardShown(mainAct, false)
            if (!hasFocus) {
                setHighlighted(false)
            } else if (!view.isInTouchMode) {
                setHighlighted(true)
            }
        }
        // Width 0 with weight 1 lets the dropdown take the row space left over by the icon and the
        // status area.
        dropDown.layoutParams = LinearLayout.LayoutParams(
            0,
            mainAct.resources.getDimensionPixelSize(DimenIds.fieldHeight)
        ).apply {
            gravity = Gravity.CENTER_VERTICAL
            weight = 1.0f
        }
        // The selection listener is attached even when no options exist yet, so options loaded later are handled.
        dropDown.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Stores the position and reads its text from dropDownItems. It then notifies the
            // item, value and controller listeners in that order and resets the status to default.
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                selectedOption = position
                val item = dropDownItems[position]
                dropDown.setSelection(position)
                // An empty option text gets a spoken fallback on the selected row's view.
                if (TextUtils.isEmpty(item)) {
                    view.contentDescription = "No option selected".localizedOrEmpty()
                }
                itemChangedListener?.onItemChanged()
                dropDownSelectedListener?.onValueChanged(position)
                controller?.onDropdownValueSelected(host, item, position)
                setStatus(FieldContainer.FieldStatus.DEFAULT)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // Same locked/view-only test as createDownArrow; either flag disables the picker.
        val isReadOnly = tdField?.params?.contains("TDFieldOptionLocked") == true ||
                tdField?.params?.contains("TDFieldOptionViewOnly") == true
        dropDown.isEnabled = !isReadOnly
        dropDown.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
    }

    private fun setHighlighted(highlighted: Boolean) {
        setStatus(if (highlighted) FieldContainer.FieldStatus.FOCUSED else FieldContainer.FieldStatus.DEFAULT)
    }

    override fun getText(): String {
        // Uses the picker's live position, not selectedOption. Any position outside the list,
        // including -1, yields an empty string.
        return dropDownItems.getOrElse(dropDown.selectedItemPosition) { "" }
    }

    override fun applyFieldValue(value: String?) {
        // Each option is compared by value, then by text, and the last match wins. For example,
        // "b" against options with values "a" and "b" selects index 1.
        for (i in 0 until tdField.options.size) {
            val option: FieldOption = tdField.options[i]
            val optionValue: String? = option.value
            val optionText: String? = option.text
            when {
                optionValue != null && optionValue.isNotEmpty() && optionValue == value -> {
                    selectedOption = i
                }
                optionText != null && optionText.isNotEmpty() && optionText == value -> {
                    selectedOption = i
                }
            }
        }
        // With no match, selectedOption keeps its earlier index, which is applied again. It stays
        // -1 only if nothing was ever chosen.
        if (selectedOption != -1) {
            setDropdownSelection(selectedOption)
        }
    }

    override fun getDisplayText(): String {
        // Prefers the option's stored value over its label. For example, text "Yes" with value "Y"
        // gives "Y", while an empty value falls back to the shown text.
        return if (getShouldReturnDropDownFieldValue()) {
            tdField.options[selectedOption].value
        } else {
            text
        }

    }

    override fun onDefaultState() {
        // The popup is dismissed on return to default status only when the dropdown reports it was
        // clicked.
        if (dropDown.isClicked()) {
            dropDown.clearFocus()
            dropDown.dismissPopup()
        }
    }

    override fun onDisabledState() {
        super.onDisabledState()
        // Unlike the locked or view-only setup, a disabled field keeps the arrow visible.
        downArrow.visibility = View.VISIBLE
    }

    override fun onFocusedState() {
        dropDown.requestFocus()
    }

    override fun setContainerEnabled(enabled: Boolean) {
        super.setContainerEnabled(enabled)
        dropDown.isEnabled = enabled
    }

    override fun setContainerFocusable(isFocused: Boolean) {
        dropDown.isFocusable = isFocused
    }

    override fun setContainerFocusableInTouchMode(isFocusInTouchMode: Boolean) {
        dropDown.isFocusableInTouchMode = isFocusInTouchMode
    }

    override fun setDropdownSelection(position: Int) {
        // Only the upper bound is checked, so position must be non-negative. When there are no
        // options, every call does nothing.
        if (position < tdField.options.size) {
            val selectedItemOption: FieldOption? = tdField.options[position]
            if (selectedItemOption != null) {
                // Leaves exactly one option flagged selected, so the option flags mirror the
                // picker.
                for (i in 0 until tdField.options.size) {
                    val option: FieldOption = tdField.options[i]
                    if (i == position) {
                        option.selected = true
                        selectedOption = position
                        // setText notifies itemChangedListener and selects the first item with
                        // this text, which can differ from position when texts repeat. The
                        // setSelection below then moves the picker to position itself.
                        setText(selectedItemOption.text)
                    } else {
                        option.selected = false
                    }
                }
                dropDown.setSelection(position)
            }
        }
    }

    override fun setLoading(isLoading: Boolean) {
        this.isLoading = isLoading
        // Shows and animates the spinner while loading, and hides and stops it otherwise.
        spinner.visibility = if (isLoading) View.VISIBLE else View.GONE
        spinner.setSpinning(isLoading)
    }

    override fun setText(text: String) {
        // Notifies the item-changed listener even when nothing matches. The first item equal to
        // text is selected; unmatched text leaves the picker where it was.
        itemChangedListener?.onItemChanged()
        val position = dropDownItems.indexOfFirst { it == text }
        position.takeIf { it != -1 }?.let { dropDown.setSelection(it) }
    }

    override fun setTextValue(value: String) {
        // Same lookup as setText, but without notifying itemChangedListener; unmatched values are
        // ignored.
        if (dropDownItems.contains(value)) {
            val position = dropDownItems.indexOf(value)
            dropDown.setSelection(position)
        }
    }

    class StatusClickListener(
        private val tdField: Field,
        private val owner: DropdownFieldView,

        ) : View.OnClickListener {
        override fun onClick(view: View) {
            // Logs the field name, then hands the tap to the dropdown's own click handling.
            Logger2.logDebug(this, "Field clicked ${tdField.name}")
            owner.dropDown.performClick()
        }
    }

    override fun onDropdownDismissed() {
        // The close notification is sent only when the dropdown reports it was clicked.
        if (dropDown.isClicked()) dropDown.notifyClosed()
    }

    override fun bindProperty(property: FieldProperty) {
        // Without data nothing changes. Otherwise, options are parsed from the "options" JSON
        // array, and both the picker's items and dropDownItems are replaced so their indexes stay
        // aligned.
        property.data?.let { data ->
            tdField.options.clear()
            ScreenParser.parseOptions(tdField, data.optJSONArray("options"))
            val options = tdField.options.map { it.text }
            dropDown.setDropDownItems(options)
            dropDownItems.clear()
            dropDownItems.addAll(options)
            // setText("") notifies the item-changed listener and selects an empty-text item if one
            // exists. setDropdownSelection(0) then picks the first option, or does nothing if the
            // parsed list is empty.
            setText("")
            setDropdownSelection(0)
        }
    }

}
