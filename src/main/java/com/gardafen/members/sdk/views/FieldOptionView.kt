/*
 * Builds one selectable option row of a form field: a check mark or circle button, a label and an
 * optional description, laid out in a ConstraintLayout and created through the companion factory,
 * which wraps the field's ColorSet in a palette with fallback colors. The init block wires clicks
 * between the row and the button and turns matching substrings of the label into clickable link
 * spans. It also installs the single checked-change listener that fans out to
 * checkedChangeListener and then the extra listeners. Label color is recomputed from enabled,
 * focus, checked and error state whenever one of them changes, and setChecked mutes the listeners
 * while it changes the button.
 */
package com.gardafen.members.sdk.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.ContextMenu
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton.OnCheckedChangeListener
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat

import app.core.DimenIds
import app.core.DrawableIds
import app.fields.applyTypography
import app.fields.localize
import app.ui.getScreenName
import app.form2.FieldStyle
import app.form2.TextTypography
import app.screens.VideoVisitListener
import app.ui.TouchLinkMovement

import com.gardafen.members.sdk.MainActivity
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.data.FieldOption
import com.gardafen.members.sdk.data.palette.PaletteValues

import form.accessibility.FieldOptionAccessibilityDelegate

import palette.ColorSet
import palette.ColorSetPalette
import palette.PaletteColors

import units.DimensionUtils

/**
 * The constructor is internal, and instances come from FieldOptionViewFactory.create, which
 * supplies the palette; depth is handed to the accessibility delegate incremented by one.
 */
class FieldOptionView internal constructor(
    colorManager: PaletteColors,
    private val formCheckboxContainer: FormCheckboxContainer,
    private val mainActivity: MainActivity,
    private val controller: VideoVisitListener,
    private val fieldOption: FieldOption,
    private val mode: FieldOptionMode,
    depth: Int
) : ConstraintLayout(mainActivity) {

    // A check mark button in checkbox mode, a circle button in radio button mode.
    private val checkBox: CheckMarkButton =
        if (mode == FieldOptionMode.MODE_CHECKBOX) CheckMarkButton(
            mainActivity,
            colorManager,
            fieldOption.field.layout
        ) else CircleCheckbox(mainActivity, colorManager, fieldOption.field.layout)

    private val label = TextView(mainActivity)
    /**
     * Holds listeners added through addCheckedChangeListener, kept free of duplicates and called
     * in insertion order after checkedChangeListener.
     */
    private val extraListeners: MutableList<OnCheckedChangeListener> = ArrayList()
    /**
     * Assigned in init from createDescriptionView after the button and label are added, so it is
     * the third child.
     */
    private val description: TextView

    /**
     * While true, the button's change listener skips every callback and the error reset;
     * setChecked raises it only around its own change.
     */
    var disableCheckedChangeListener: Boolean = false
    /**
     * The primary listener, always called before any entry of extraListeners.
     */
    var checkedChangeListener: OnCheckedChangeListener? = null

    /**
     * Mirrors the last value passed to setErrorStatus and is read by getLabelColor.
     */
    private var errorStatus = false
    /**
     * Private flag that gates row and button clicks; it is separate from View.isEnabled, and the
     * agreement read-required case below clears it while the view itself stays enabled.
     */
    private var enabled = true

    init {
        val lp = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // The margin depends on the divider param or on whether there is text; see
        // getBottomMargin.
        lp.bottomMargin = fieldOption.getBottomMargin()
        layoutParams = lp

        // Options with null or blank text cannot take focus.
        isFocusable = fieldOption.text.isNullOrBlank().not()

        // From API 26 the platform focus highlight is used; older versions get a drawable
        // background instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            defaultFocusHighlightEnabled = true
        } else {
            setBackgroundResource(DrawableIds.focusHighlightBackground)
        }

        // The generated id lets the label's constraints and labelFor refer to the button.
        checkBox.id = View.generateViewId()
        checkBox.isChecked = fieldOption.selected
        // When SdkCore.enabled, the button gets a pipe-separated content description; fieldName
        // falls back to the option id when the field is null, and a null screenName is
        // interpolated as the text null.
        if (SdkCore.enabled) {
            val fieldName = fieldOption.field?.name ?: fieldOption.id
            val screenName = fieldOption.field?.getScreenName()
            checkBox.contentDescription = "_CheckBoxFieldButton_FieldOption|$fieldName|$screenName"
        }
        labelFor = checkBox.id

        addView(checkBox)
        label.id = View.generateViewId()
        label.layoutParams =
            LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        label.setTextColor(getLabelColor())
        addView(label)
        labelFor = label.id
        description = createDescriptionView()

        addView(description)

        // Typography is applied to both the label and the description, so both must exist before
        // this call.
        applyTextStyles()

        // With links, the label becomes spannable and a button click is forwarded to the row;
        // without links, a row click is forwarded to the button.
        if (fieldOption.links.size > 0) {
            val builder = SpannableStringBuilder(fieldOption.text)
            // Only links whose non-empty string occurs in the text get a span, placed at its first
            // occurrence; for example, text "Accept terms" with link "terms" gets start 7 and end
            // 7 + 5 = 12.
            fieldOption.links.forEachIndexed { _, link ->
                if (link.string.isNotEmpty() &&
                    fieldOption.text.contains(link.string)
                ) {
                    val start = fieldOption.text.indexOf(link.string)
                    val span: HighlightableLinkSpan = object : HighlightableLinkSpan(getLabelColor()) {
                        override fun onClick(widget: View) {
                            // Taps on a link are ignored while the activity reports an open
                            // context menu.
                            if (mainActivity.contextMenuOpen) {
                                return
                            }
                            // With the voice assistant on and more than one link, spans do
                            // nothing; the links are then reached through the submenu built in
                            // onCreateContextMenu.
                            if (SdkCore.isVoiceAssistantEnabled() && fieldOption.links.size > 1) {
                                return
                            }
                            // An agreement option whose field has an action runs that action;
                            // every other link passes its URL to showMessage.
                            if (fieldOption.field != null && fieldOption.field.action != null && fieldOption.field.params.contains(
                                    "TDFieldOptionIsAgreement"
                                )
                            ) {
                                controller.onAction(fieldOption.field.action, fieldOption.field)
                            } else {
                                controller.showMessage(link.url)
                            }
                        }
                    }
                    // For an agreement that requires reading and has an action, the first matching
                    // link clears the private flag. The extra listener added here then forces the
                    // button back to unchecked and, when the check came in with a non-null action
                    // type, runs the field action instead.
                    if (enabled && fieldOption.field != null && fieldOption.field.params.contains(
                            "TDFieldOptionIsAgreement"
                        ) && fieldOption.field.params.contains("TDFieldOptionReadRequired") && fieldOption.field.action !== null
                    ) {
                        enabled = false

                        addCheckedChangeListener { buttonView, isChecked ->
                            if (enabled && isChecked) {
                                buttonView.isChecked = true
                            } else {
                                buttonView.isChecked = false
                                if (enabled.not() && isChecked) {
                                    val action = fieldOption?.field?.action ?: return@addCheckedChangeListener
                                    val field = fieldOption?.field ?: return@addCheckedChangeListener
                                    if (action.type == null) return@addCheckedChangeListener
                                    controller.onAction(action, field)
                                }
                            }
                        }
                    }
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted
                    // at its edges.
                    builder.setSpan(span, start, start + link.string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            label.text = builder
            // TouchLinkMovement lets taps on the label reach the link spans.
            label.movementMethod = TouchLinkMovement()
            labelFor = label.id
            labelFor = checkBox.id
            // In radio mode the forward happens only while isChecked is false, so tapping a
            // checked radio does nothing; in checkbox mode it always happens.
            checkBox.setOnClickListener {
                if (enabled) {
                    // If it's a radio button, make sure to only activate if not currently checked.
                    if (mode == FieldOptionMode.MODE_RADIOBUTTON) {
                        if (!isChecked) {
                            callOnClick()
                        }
                    } else {
                        callOnClick()
                    }
                }
            }
        } else {
            label.text = fieldOption.text
            // Same radio rule as above, but here the tap is passed on with checkBox.performClick.
            setOnClickListener{
                if (enabled) {
                    // If it's a radio button, make sure to only activate if not currently checked.
                    if (mode == FieldOptionMode.MODE_RADIOBUTTON) {
                        if (!isChecked) {
                            checkBox.performClick()
                        }
                    } else {
                        checkBox.performClick()
                    }
                }
            }
        }

        // Set minimum spacing if there is text to display...
        if (label.text.isNullOrBlank().not()) {
            // Text that is not blank gets an 8 dp start gap from the button; blank text is removed
            // from the layout with GONE.
            val layoutParams = label.layoutParams as MarginLayoutParams
            layoutParams.marginStart = DimensionUtils.dpToPx(8)
            label.layoutParams = layoutParams
        } else {
            label.visibility = View.GONE
        }

        // This is the only listener set on the button. When the button shows an error after a
        // change, its error is cleared and the activity re-validates.
        checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (false == disableCheckedChangeListener) {
                checkedChangeListener?.onCheckedChanged(buttonView, isChecked)
                extraListeners.forEach { listener ->
                    listener.onCheckedChanged(buttonView, isChecked)
                }

                if (!checkBox.isValid()) {
                    checkBox.setErrorStatus(false)
                    mainActivity.refreshValidationState()
                }
            }
        }

        // The delegate receives depth + 1, so the nesting level grows by one for each option view.
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES)

        ViewCompat.setAccessibilityDelegate(this, FieldOptionAccessibilityDelegate(this, mode, fieldOption, depth + 1))

        // Constraints are applied only after all three children are added, because they refer to
        // the generated ids.
        layoutConstraints()

        // Runs last so that a locked option ends with a disabled button and no row click listener,
        // whatever was set above.
        if (isLocked()) {
            checkBox.isEnabled = false
            setOnClickListener(null)
        }
    }

    /**
     * An option is locked when the field's sub-field whose name equals the option's name carries
     * TDFieldOptionLocked; a missing list, no match or null params all give false.
     */
    private fun isLocked(): Boolean {
        val fields = fieldOption.field.fields ?: return false
        val field = fields.firstOrNull{ field -> field.name == fieldOption.name } ?: return false
        return field.params?.any{ param -> param == "TDFieldOptionLocked" } ?: false
    }

    /**
     * The description sits 6 dp below its top constraint and is hidden with GONE when its text is
     * null or empty.
     */
    private fun createDescriptionView(): TextView =
        TextView(context).apply {
            id = generateViewId()
            layoutParams =
                LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    topMargin =
                        DimensionUtils.dpToPx(6)
                }
            setTextColor(createLabelColors())
            val text = fieldOption.description
            setText(text)
            visibility = if (text.isNullOrEmpty()) GONE else VISIBLE
        }

    /**
     * The first entry matches any state that is not enabled; the empty set matches every other
     * state, and setEnabled passes the enabled state on to the description.
     */
    private fun createLabelColors(): ColorStateList =
        ColorStateList(
            arrayOf(
                intArrayOf(-android.R.attr.state_enabled),
                intArrayOf()
            ),
            intArrayOf( -0x969495, -0xa9a8a9)
        )

    /**
     * The divider param takes precedence over text, and an option with neither has no bottom
     * margin.
     */
    private fun FieldOption.getBottomMargin() =
        when {
            field?.params?.run {
                contains("TDFieldOptionShowDividerBetweenItems")
            } == true ->
                context.resources.getDimensionPixelSize(DimenIds.fieldOptionDividerMargin)

            !text.isNullOrBlank() -> context.resources.getDimensionPixelSize(DimenIds.fieldOptionMargin)

            else -> 0
        }

    /**
     * Pins the button to the top start; the label sits to its right with constrainedWidth, so long
     * text wraps before the parent's end, and horizontalBias 0 keeps short text at the start
     * instead of centering it.
     */
    private fun layoutConstraints() {
        val checkBoxParams = checkBox.layoutParams as ConstraintLayout.LayoutParams
        checkBoxParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        checkBoxParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        checkBox.layoutParams = checkBoxParams

        val labelParams = label.layoutParams as ConstraintLayout.LayoutParams
        labelParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        labelParams.startToEnd = checkBox.id
        labelParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        labelParams.constrainedWidth = true
        labelParams.horizontalBias = 0f
        label.layoutParams = labelParams

        // The description sits below the label and is aligned with its start.
        val descriptionParams = description.layoutParams as ConstraintLayout.LayoutParams
        descriptionParams.topToBottom = label.id
        descriptionParams.startToStart = label.id
        descriptionParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        descriptionParams.constrainedWidth = true
        descriptionParams.horizontalBias = 0f
        description.layoutParams = descriptionParams
    }

    private fun applyTextStyles() {
        // Uses the typography of the field's layout when there is one, and
        // FieldStyle.buttonRegular otherwise; this is called from both init and refreshState.
        val typography = fieldOption.field?.layout?.let { TextTypography.fromLayout(it) }
            ?: FieldStyle.buttonRegular

        label.applyTypography(typography)
        description.applyTypography(typography)
    }

    /**
     * Reads View.isEnabled rather than the private flag. Branches are checked in order: for
     * example, enabled, focused and in error sets hasError, so the first color wins, while
     * enabled, focused and without error reaches isFocus.
     */
    private fun getLabelColor(): Int {
        val isDefault = isEnabled && !hasFocus() && !isChecked && !errorStatus
        val isFocus = isEnabled && hasFocus()
        val isCheckedState = isEnabled && !hasFocus() && isChecked && !this@FieldOptionView.errorStatus
        val isDisabled = !isEnabled
        val hasError = isEnabled && this@FieldOptionView.errorStatus

        return when {
            isDefault || isCheckedState || hasError -> -0xe7e6e7
            isFocus -> -0xff9f04
            isDisabled -> -0x969495
            else -> -0xe7e6e7
        }
    }

    /**
     * Equality decides duplicates, so adding the same listener instance again has no effect.
     */
    fun addCheckedChangeListener(listener: OnCheckedChangeListener) {
        if (extraListeners.contains(listener).not()) {
            extraListeners.add(listener)
        }
    }

    fun notifyContainer() {
        formCheckboxContainer.clearErrorsFor(this)
    }

    val isChecked: Boolean
        get() = checkBox.isChecked

    /**
     * Uses the same condition that the change listener uses to clear the button's error.
     */
    fun hasError(): Boolean = !checkBox.isValid()

    /**
     * Does nothing while SdkCore.enabled is true, which leaves the description set in init in
     * place. For agreement fields, a single link equal to the whole text (ignoring case) gets the
     * activate hint, and any other linked text gets the links-menu hint.
     */
    fun updateAgreementAccessibility() {
        if (SdkCore.enabled) {
            return
        }
        if (fieldOption.field.params.contains("TDFieldOptionIsAgreement")) {
            label.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
            checkBox.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
            var str = fieldOption.text
            if (str != null && fieldOption.links != null && fieldOption.links.size > 0) {
                if (fieldOption.links.size == 1 && fieldOption.links[0].string.equals(fieldOption.text, true)) {
                    str += ". " + localize("Double tap to activate.")
                } else {
                    str += ". " + localize("Double tap and hold for links menu.")
                }
            }
            label.contentDescription = str
            checkBox.contentDescription = localize("%s Agreement.", label.text) + " " + localize("Double tap to activate.")
        }
    }

    /**
     * Both of these properties simply mirror the button's checked state.
     */
    val isOptionChecked: Boolean get() = isChecked

    val isValid: Boolean get() = isChecked

    fun refreshState() {
        applyTextStyles()
        updateAgreementAccessibility()
        // The layout request is posted, so it runs on a later pass of the message queue rather
        // than inside this call.
        post { requestLayout() }
    }

    /**
     * Only with the voice assistant on and at least one link is the menu replaced by a Links
     * submenu whose items send the URL to showMessage. contextMenuOpen is set so that link spans
     * ignore taps meanwhile, and returning false from an item click lets normal menu handling
     * continue.
     */
    override fun onCreateContextMenu(menu: ContextMenu) {
        if (SdkCore.isVoiceAssistantEnabled()) {
            if (fieldOption.links.size > 0) {
                mainActivity.contextMenuOpen = true
                mainActivity.onContextMenuOpened()
                menu.clear()
                val subMenu = menu.addSubMenu("Links")
                for (link in fieldOption.links) {
                    if (link.url != "http://bold") {
                        subMenu.add(link.string).setOnMenuItemClickListener {
                            announceForAccessibility(localize("Loading"))
                            controller.showMessage(link.url)

                            false
                        }
                    }
                }
            }
        }
        super.onCreateContextMenu(menu)

        announceForAccessibility(localize("Menu Open"))
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        // The label color depends on focus, so it is recomputed on every focus change.
        label.setTextColor(getLabelColor())
    }

    /**
     * Without links and while enabled, the row consumes every touch and clicks on ACTION_UP;
     * otherwise ACTION_UP still calls callOnClick and the event also goes to the superclass.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (enabled && fieldOption.links.size <= 0) {
            if (event.action == MotionEvent.ACTION_UP) {
                callOnClick()
            }
            return true
        } else {
            if (event.action == MotionEvent.ACTION_UP) {
                this@FieldOptionView.callOnClick()
            }
            return super.onTouchEvent(event)
        }
    }

    fun setChecked(checked: Boolean) {
        // Muting the listener keeps this change away from checkedChangeListener, the extra
        // listeners and the error reset.
        disableCheckedChangeListener = true
        checkBox.isChecked = checked
        disableCheckedChangeListener = false
        label.setTextColor(getLabelColor())
    }

    /**
     * Keeps the View state, the button, focusability, the private flag and the description in
     * step; the label color is recomputed afterwards because getLabelColor reads isEnabled.
     */
    override fun setEnabled(isEnabled: Boolean) {
        super.setEnabled(isEnabled)
        checkBox.isEnabled = isEnabled
        isFocusable = isEnabled
        enabled = isEnabled
        label.setTextColor(getLabelColor())
        description.isEnabled = isEnabled
    }

    fun setErrorStatus(errorStatus: Boolean) {
        // The flag must be stored before the color is recomputed, because getLabelColor reads it.
        this.errorStatus = errorStatus
        checkBox.setErrorStatus(errorStatus)
        label.setTextColor(getLabelColor())
    }

    enum class FieldOptionMode {
        MODE_CHECKBOX,
        MODE_RADIOBUTTON,
    }

    /**
     * Colors found in the field's ColorSet take precedence; only ACTIVE, BORDER and BACKGROUND get
     * fixed fallbacks, and other names go to the superclass.
     */
    private class FieldOptionColorPalette(
        colorSet: ColorSet,
        context: Context
    ) : ColorSetPalette(colorSet, context) {
        override fun color(colorName: PaletteValues): Int =
            PaletteColors.findColor(appContext, colorName, palette) ?: when (colorName) {
                // These colors override the default colors when adapting the palette to use the
                // default colors within the context of a field option.

                PaletteValues.ACTIVE -> -0xff9f04
                PaletteValues.BORDER -> -0x4e4c4d
                PaletteValues.BACKGROUND -> -0x1
                else -> super.color(colorName)
            }
    }

    companion object FieldOptionViewFactory {
        fun create(
            formCheckboxContainer: FormCheckboxContainer,
            activity: MainActivity,
            controller: VideoVisitListener,
            fieldOption: FieldOption,
            checkboxMode: FieldOptionMode,
            depth: Int
        ): FieldOptionView {
            // The palette is built here and nowhere else: the ColorSet comes from the option's
            // field and is wrapped in FieldOptionColorPalette.
            val colorSet = ColorSet.fromField(activity, fieldOption.field)
            val colors = FieldOptionColorPalette(colorSet, activity)

            return FieldOptionView(
                colors,
                formCheckboxContainer,
                activity,
                controller,
                fieldOption,
                checkboxMode,
                depth
            )
        }
    }
}
