/*
 * Renders a Field as a tappable row with an optional left icon, a right icon, two text lines and a
 * progress spinner, inflated into a ConstraintLayout. Every displayed value (text, fonts, colors,
 * icons, rotation, elevation, alignment, enabled state) is read from a CallToActionModel built
 * from the Field and a color palette. The palette comes from FieldPalette, which consults the
 * shared palette and then the field's own colors. The init block must inflate and bind the child
 * views before any update runs. onAccept and onCancel are meant to be called in pairs: they swap
 * the icon for the spinner and disable and then restore the view. The background drawable reports
 * state-animation frames back here, and those frames blend the label colors.
 */
package com.gardafen.members.sdk.views

import accessibility.FieldAccessibilityDelegate
import android.annotation.SuppressLint
import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.transition.TransitionManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat
import com.gardafen.members.sdk.R
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.palette.PaletteValues
import com.gardafen.members.sdk.views.spinner.ProgressSpinner
import app.fields.applyFlowVisibility
import app.fields.applyTypography
import app.fields.getResourceIdOrNull
import app.fields.localize
import app.fields.nullIfUnset
import app.fields.setTextOrHide
import app.form2.DimensionUnit
import app.form2.FieldRenderer
import form.FormDefaults
import app.form2.TextAlignment as TextAlign
import palette.PaletteColors as ColorPaletteHelper
import palette.ColorSet
import palette.ColorSetPalette
import app.palette.getFieldPalette
import app.ui.AnimatedStateDrawable
import app.ui.BorderStyles
import app.ui.ColorUtils2 as ColorParser
import app.ui.ContactType
import app.ui.DelayedEnabler
import app.ui.DialogCallbacks
import app.ui.FieldView as FormFieldView
import app.ui.findParentGroup
import units.dp
import units.dpx as dpf
import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * The view needs a Field, so it cannot be inflated from XML, and the lint check for the standard
 * view constructor is suppressed. The default colorManager is computed from the same field by
 * buildColorManager before any property of the class is initialized.
 */
@SuppressLint("ViewConstructor")
open class FieldView @JvmOverloads constructor(
    context: Context,
    private val tdField: com.gardafen.members.sdk.data.Field,
    private val compact: Boolean = false,
    colorManager: ColorPaletteHelper = buildColorManager(context, tdField)
) : ConstraintLayout(context),
    FormFieldView,
    LabeledView,
    DialogCallbacks {
    /**
     * Used as the view's layoutParams by applyLayoutParams, which mutates and reassigns it.
     * Setting it to null makes applyLayoutParams return early, leaving margins, minHeight and
     * layoutParams untouched.
     */
    @JvmField protected var contentLayoutParams: LinearLayout.LayoutParams? =
        LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
    /**
     * One evaluator is reused for every animation frame in applyStateColors.
     */
    private val colorEvaluator = ArgbEvaluator()
    /**
     * Captured before the init block applies viewModel.isInactive, so an onCancel without a prior
     * onAccept restores this construction-time value rather than the model's.
     */
    private var wasEnabled = isEnabled
    /**
     * Built before init runs; every update method reads from it, so it must exist before the child
     * views are styled.
     */
    private val viewModel = CallToActionModel(context, tdField, colorManager)
    /**
     * Evaluated on the first transition and then cached, including a null result, so the root
     * found at that moment is used for every later transition.
     */
    private val sceneRootLazy = lazy {
        findParentGroup(R.id.fd_btn_lyt_1) ?: parent as? ViewGroup
    }
    /**
     * These child views are bound in init right after inflation; no method may touch them earlier.
     */
    val icon: ImageView
    final override val label: TextView
    private val secondaryLabel: TextView
    private val labelFlow: Flow
    private val leftIcon: ImageView

    protected val spinner: ProgressSpinner

    /**
     * Non-null only when viewModel.uiTimerValues is non-null.
     */
    private var jsonHelper: DelayedEnabler? = null

    /**
     * setLabelFor stores a single id, so each update method overwrites the previous one. After
     * init the last call is for icon.id; after refresh it is for secondaryLabel.id.
     */
    private fun updateLabel() {
        applyTypography(label, viewModel.font)
        label.setTextOrHide(viewModel.firstLine)
        label.setTextColor(viewModel.textColor)
        setLabelFor(label.id)
    }

    /**
     * Thickness is the fixed 2 dp constant; the color depends on the current background value.
     */
    private fun updateSpinner() {
        updateSpinnerColor()
        spinner.thickness = SPINNER_THICKNESS
        setLabelFor(spinner.id)
    }

    /**
     * Uses textColorValue, while the primary label uses textColor, so the two lines can start in
     * different colors.
     */
    private fun updateSecondaryLabel() {
        secondaryLabel.setTextOrHide(viewModel.subtitle)
        applyTypography(secondaryLabel, viewModel.secondaryFont)
        secondaryLabel.setTextColor(viewModel.textColorValue)
        setLabelFor(secondaryLabel.id)
    }

    private fun initJsonHelper() {
        jsonHelper = viewModel.uiTimerValues?.let {
            DelayedEnabler(this, it)
        }
    }

    /**
     * The order matters: inflate, bind views, link the field, then style. Later steps read the
     * visibilities and padding set by earlier ones.
     */
    init {
        inflate(context, R.layout.fdtech_element, this)

        leftIcon = findViewById(R.id.fd_left_icon)
        icon = findViewById(R.id.fd_right_icon)
        label = findViewById(R.id.fd_btn_lbl)
        secondaryLabel = findViewById(R.id.fd_btn_sec_lbl)
        labelFlow = findViewById(R.id.fd_lbl_flw)
        spinner = findViewById(R.id.fd_spinner)

        // Lets code holding the Field reach this view.
        tdField.view = this

        // Sets nothing unless SdkCore.enabled is true and the model supplies a name.
        updateContentDescription()

        // With sizes of 24, 16 and 8 units this is (48+16+8)/2 = 36. ceil keeps an odd total such
        // as 73 from being truncated to 36; it becomes 37.
        val horizontalPadding = (ICON_SIZE * 2 + SPINNER_SIZE + LABEL_SPACING) / 2f
        val padding = ceil(horizontalPadding).roundToInt()
        val verticalPadding = VERTICAL_PADDING

        setPadding(padding, verticalPadding, padding, verticalPadding)
        // Lets children and the background draw into the padding area.
        clipToPadding = false

        // setIconLeft zeroes the start padding, so it has to run after setPadding above or its
        // change would be overwritten.
        viewModel.buttonIcon?.let { setIconLeft(it) }
        // Icon and label visibilities must be final before applyConstraints, because isIconOnly
        // reads them.
        updateIcon()
        updateLabel()
        updateSecondaryLabel()
        applyConstraints()
        updateSpinner()
        applyLayoutParams()
        // The override ignores the argument. It builds the drawable from getBgColor(), or uses a
        // fixed resource when a left icon exists.
        setBackgroundColor(viewModel.selectedIndex)
        setOnClickListener { handleClick(it) }
        icon.rotation = viewModel.rotation
        viewModel.tintColor?.let { icon.setColorFilter(it) }
        setLabelFor(icon.id)
        // Runs after visibilities are settled, so the setEnabled override can fade an icon-only
        // view correctly.
        isEnabled = !viewModel.isInactive

        viewModel.elevation?.let { elevation = it }
        viewModel.textAlign?.let(::setTextAlign)
        initJsonHelper()
        // The label text is read each time accessibility asks, not copied once here.
        ViewCompat.setAccessibilityDelegate(this, FieldAccessibilityDelegate(this, tdField) { label.text.toString() })
    }

    /**
     * Chooses a target label color for the draw state. For PRIMARY and SECONDARY backgrounds
     * DISABLED, PRESSED and FOCUSED have fixed colors; other backgrounds keep the current color,
     * and any other state goes back to viewModel.textColor. Each frame blends from the label's
     * current color, not from where the animation started. For example, at fraction 0.5 each ARGB
     * channel moves halfway from its current value to the target.
     */
    private fun applyStateColors(state: AnimatedStateDrawable.DrawState, fraction: Float) {
        val isPrimary = viewModel.background == ContactType.PRIMARY

        val isSecondary = viewModel.background == ContactType.SECONDARY

        val fromPrimaryLabel = label.currentTextColor
        val fromSecondaryLabel = secondaryLabel.currentTextColor

        val targetPrimaryLabel = when (state) {
            AnimatedStateDrawable.DrawState.DISABLED -> {
                when {
                    isPrimary -> 0xFF696B6B.toInt()
                    isSecondary -> 0xFFB1B3B3.toInt()
                    else -> fromPrimaryLabel
                }
            }
            AnimatedStateDrawable.DrawState.PRESSED -> {
                when {
                    isPrimary -> Color.WHITE
                    isSecondary -> 0xFF3E267F.toInt()
                    else -> fromPrimaryLabel
                }
            }
            AnimatedStateDrawable.DrawState.FOCUSED -> {
                when {
                    isPrimary -> 0xFF3E267F.toInt()
                    isSecondary -> 0xFF3E267F.toInt()
                    else -> fromPrimaryLabel
                }
            }
            else ->  viewModel.textColor
        }

        if (fromPrimaryLabel != targetPrimaryLabel) {
            val updatedPrimaryLabel = colorEvaluator.evaluate(fraction, fromPrimaryLabel, targetPrimaryLabel) as Int
            // The secondary label is also blended toward the primary label's target, not a target
            // of its own.
            val updatedSecondaryLabel = colorEvaluator.evaluate(fraction, fromSecondaryLabel, targetPrimaryLabel) as Int

            label.setTextColor(updatedPrimaryLabel)
            secondaryLabel.setTextColor(updatedSecondaryLabel)
        }
    }

    /**
     * Picks the color of the [ProgressSpinner] from the background color.
     */
    private fun updateSpinnerColor() {
        // Only an exactly white background gets the first spinner color; any other value,
        // including transparent, gets the second.
        val color = when (viewModel.selectedIndex) {
            Color.WHITE -> 0xFFB1B3B3.toInt()
            else -> 0xFF696B6B.toInt()
        }
        spinner.color = color
    }

    /**
     * Returns the view used as the scene root for transitions: the group found for fd_btn_lyt_1,
     * otherwise the parent.
     */
    private fun getSceneRootForTransition():ViewGroup? = sceneRootLazy.value

    /**
     * Does nothing when the field has no click listener.
     */
    private fun handleClick(view: View) {
        tdField.clickActionListener?.onClick(tdField)
    }

    /**
     * Example: not footer, not compact, no zero-padding option. The side margins are then
     * fdtech_field_margin_b2 plus the field's own left or right padding. A footer or compact field
     * gets no base side padding, and compact also uses 15 dp instead of tdField.topMargin. The
     * bottom margin is only the field's bottom padding.
     */
    private fun applyLayoutParams() {
        val params = contentLayoutParams ?: return

        var padding = resources.getDimensionPixelSize(R.dimen.fdtech_field_margin_b2)

        if (!tdField.isFooter && !compact) {
            val noPadding = tdField?.params?.contains("TDFieldOptionZeroPadding") == true

            if (noPadding) {
                padding = 0
            }
        } else {
            padding = 0
        }

        val topMargin = if (compact) 15.dp else tdField.topMargin

        params.setMargins(
            padding + tdField.padding.left.dpf.roundToInt(),
            topMargin + tdField.padding.top.dpf.roundToInt(),
            padding + tdField.padding.right.dpf.roundToInt(),
            tdField.padding.bottom.dpf.roundToInt()
        )

        val isRendedAsBubble = tdField?.params?.contains("TDFieldOptionStyleChat")

        // The chat style overwrites both side margins computed above, discarding the field padding
        // on those sides.
        if (isRendedAsBubble == true) {
            params.leftMargin = ChatBubbleView.getIconSize() + (ChatBubbleView.getIconMargin()*2)
            params.rightMargin = ChatBubbleView.getMarginLabel()*2
        }

        // minHeight follows the layout height only when its unit is DP; any other unit falls back
        // to the resource minimum.
        if (tdField.layout?.height?.type == DimensionUnit.DP) {
            minHeight = tdField.layout!!.height!!.amount.dpf.roundToInt()
        } else {
            minHeight = resources.getDimensionPixelSize(R.dimen.fdtech_min_height)
        }

        layoutParams = params
    }

    /**
     * Changes are made on a clone of the current constraints and applied back, so constraints not
     * touched here are kept.
     */
    protected fun setTextAlign(textAlign: TextAlign) {
        val constraints = ConstraintSet()
        constraints.clone(this)

        val bias: Float = when (textAlign) {
            TextAlign.LEFT -> 0.0f
            TextAlign.CENTER -> 0.5f
            TextAlign.RIGHT -> 1.0f
        }

        // ConstraintSet uses 2 for CHAIN_PACKED and 1 for CHAIN_SPREAD_INSIDE. CENTER packs the
        // chain; LEFT and RIGHT spread it to the edges.
        val side = if (textAlign == TextAlign.CENTER) 2 else 1

        constraints.setHorizontalChainStyle(R.id.fd_left_icon, side)

        // Same bias for the label and the secondary label
        constraints.setHorizontalBias(R.id.fd_btn_lbl, bias)

        constraints.setHorizontalBias(R.id.fd_btn_sec_lbl, bias)

        constraints.applyTo(this)
        // Uses the same set that was just applied, so the flow's visibility matches the new
        // constraints.
        applyFlowVisibility(constraints, this)
    }

    /**
     * Shows the left icon with the given resource and drops the start padding.
     * The icon is tinted with the field color when that color is not blank.
     */
    private fun setIconLeft(resId: Int) {
        // Replaces only the start padding; the other sides keep what init set.
        setPadding(0, paddingTop, paddingRight, paddingBottom)
        leftIcon.visibility = View.VISIBLE
        leftIcon.setImageResource(resId)
        // A null or blank color leaves the icon untinted.
        tdField.color?.takeUnless { it.isBlank() }?.let { caColor ->
            leftIcon.setColorFilter(ColorParser.parseColor(leftIcon.context, caColor))
        }
    }

    /**
     * Must run before visibility changes so that the changes animate; does nothing when no scene
     * root was found.
     */
    private fun beginTransition() {
        getSceneRootForTransition()?.let {
            TransitionManager.beginDelayedTransition(it)
        }
    }

    private fun updateContentDescription() {
        if (SdkCore.enabled) {
            viewModel.callToActionName?.let {
                contentDescription = it
            }
        }
    }

    /**
     * True when only the icon is visible and both labels are gone
     */
    private val isIconOnly: Boolean
        get() {
            // Depends on visibilities set by updateIcon and the setTextOrHide calls, so it is only
            // meaningful after those have run.
            return icon.visibility == View.VISIBLE &&
                    label.visibility == View.GONE &&
                    secondaryLabel.visibility == View.GONE
        }

    private fun onStateColorChanged(state: AnimatedStateDrawable.DrawState, f: Float) {
        applyStateColors(state, f)
    }

    /**
     * ConstraintSet uses 1 for MATCH_CONSTRAINT_WRAP and 0 for MATCH_CONSTRAINT_SPREAD. An
     * icon-only row wraps the flow; otherwise it spreads.
     */
    private fun applyConstraints() {
        val constraints = ConstraintSet()
        constraints.clone(this)
        constraints.constrainDefaultWidth(R.id.fd_lbl_flw, if (isIconOnly) 1 else 0)
        constraints.applyTo(this)
        applyFlowVisibility(constraints, this)
    }

    /**
     * The icon is shown only when the model has a resource; otherwise it is removed from layout.
     */
    private fun updateIcon() {
        viewModel.iconRes?.let { id ->
            icon.setImageResource(id)
            icon.visibility = VISIBLE
        } ?: kotlin.run {
            icon.visibility = GONE
        }
    }

    override fun reset() {
        // no op
    }

    /**
     * In an icon-only row the icon stays visible next to the spinner. A second onAccept before
     * onCancel would store false in wasEnabled, so onCancel would leave the view disabled.
     */
    override fun onAccept() {
        beginTransition()
        if (!isIconOnly) {
            icon.visibility = View.GONE
        }
        spinner.visibility = View.VISIBLE
        wasEnabled = isEnabled
        isEnabled = false
        announceForAccessibility(localize("Loading."))
    }

    /**
     * The icon reappears only if it still holds a drawable.
     */
    override fun onCancel() {
        beginTransition()
        if (icon.drawable != null) {
            icon.visibility = View.VISIBLE
        }
        spinner.visibility = View.GONE
        isEnabled = wasEnabled
    }

    override fun getBaseline(): Int {
        // For a measured height of 49 this is 24.5, which roundToInt rounds to 25.
        return (measuredHeight / 2f).roundToInt()
    }

    override fun getBottomMargin():Int {
        return resources.getDimensionPixelSize(R.dimen.fdtech_field_margin_b)
    }

    /**
     * The row holds no value: writes are ignored and reads return null.
     */
    override fun setFieldValue(value: Any) {
    }

    override fun getFieldValue(): String? {
        return null
    }

    override fun getField(): com.gardafen.members.sdk.data.Field {
        return tdField
    }

    fun getBgColor() = viewModel.selectedIndex

    fun setProgress(progress: Int) {
        spinner.progress = progress
    }

    /**
     * getLocationOnScreen gives meaningful coordinates only after the spinner has been laid out
     * and attached.
     */
    fun getSpinnerCenterLocation(): FloatArray {
        val sizeF = SPINNER_SIZE / 2f
        val local = intArrayOf(0, 0)
        spinner.getLocationOnScreen(local)
        // Half the spinner size is added to its top-left corner on screen; for a 16 dp spinner the
        // offset is 8 dp.
        return floatArrayOf(local[0] + sizeF, local[1] + sizeF)
    }

    /**
     * Null lines leave the previous text in place. applyConstraints runs last so the icon-only
     * width is recomputed.
     */
    fun setText(title: String) {
        viewModel.text = title

        viewModel.firstLine?.let(label::setTextOrHide)

        viewModel.subtitle?.let {
            secondaryLabel.setTextOrHide(it)
        }

        applyConstraints()
    }

    /**
     * Icons are only replaced, never hidden, unlike updateIcon. Background, spinner and alignment
     * are not reapplied here.
     */
    override fun refresh() {
        applyLayoutParams()

        viewModel.iconRes?.let(icon::setImageResource)
        viewModel.buttonIcon?.let(leftIcon::setImageResource)
        updateLabel()
        updateSecondaryLabel()
        applyConstraints()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A disabled row consumes no touches, so the events reach the views behind it.
        return if (isEnabled) {
            super.onTouchEvent(event)
        } else false
    }

    /**
     * The fixed drawable used when a left icon exists has no state-animation listener, so label
     * colors do not blend in that case.
     */
    override fun setBackgroundColor(color: Int) {
        if (viewModel.buttonIcon != null) {
            setBackgroundResource(R.drawable.reset)
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            defaultFocusHighlightEnabled = false
        }

        // Any view that is not a CallToActionButton always gets an outline. A CallToActionButton
        // gets one only when both corner radius and border thickness are positive.
        val needsOutline = this !is CallToActionButton || tdField.layout?.let {
            return@let it.cornerRadius?.let { r -> r.toFloat() > 0f } == true && it.borderThickness?.let { b -> b.toFloat() > 0f } == true
        } ?: false

        val cornerRadius = tdField.layout?.let { layout ->

            return@let layout.cornerRadius?.let {
               return@let it.dpf
            }

        } ?: 0f

        // Example: a CallToActionButton without those settings gets radius 0. A plain row with the
        // chat option gets the chat radius; one with cornerRadius 4 gets 4 dp; otherwise it gets
        // the form default.
        val radius = when {
           !needsOutline -> 0f
           tdField?.params?.contains("TDFieldOptionStyleChat") ?: false -> ChatBubbleView.getCornerRadius().toFloat()
           cornerRadius > 0 -> cornerRadius
            else -> {
                FormDefaults.cornerRadius
            }
       }

        val stroke = BorderStyles.buildBorder(getBgColor(), radius, tdField.layout)

        // Each animation frame of the border drawable drives applyStateColors.
        stroke.setAnimationUpdateListener { state, fraction ->
            onStateColorChanged(state, fraction)
        }

        background = stroke
    }

    /**
     * Only an icon-only row fades its icon, to half opacity; in other rows the icon's alpha is
     * left unchanged.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        label.isEnabled = enabled

        // Fade the icon when it is shown without labels
        if (icon.visibility == View.VISIBLE
            && label.visibility == View.GONE
            && secondaryLabel.visibility == View.GONE) {
            icon.alpha = if (enabled) {
                1.0f
            } else {
                0.5f
            }
        }
    }

    /**
     * Stores the value in the model first, because setBackgroundColor reads the color from there.
     */
    fun setBackgroundColorValue(color: Int) {
        viewModel.selectedIndex = color
        setBackgroundColor(color)
    }

    companion object {
        /**
         * Creates a [FieldView] for [field] and adds it to [root]; when [root] is a [ConstraintLayout],
         * the field margins are applied as well.
         *
         * @param context context to use for view creation
         * @param root view to attach the field to
         * @param field the configuration for the field
         * @param parentId id passed on to [FieldRenderer]
         */
        fun create(context: Context, root: ViewGroup, field: com.gardafen.members.sdk.data.Field, parentId: Int): Boolean {
            // Uses the default color manager and non-compact layout.
            val view = FieldView(context, field)

            val result = FieldRenderer.addToGroup(context, root, parentId, view, field)

            // Margins are applied only for ConstraintLayout roots, after the view has been added.
            if (root is ConstraintLayout) {
                FieldRenderer.applyFieldMargins(context, field)
            }

            return result
        }

        const val ICON_GAP = 8
        private val SPINNER_SIZE = 16.dp
        private val SPINNER_THICKNESS = 2f.dpf
        private val LABEL_SPACING = 8.dp
        private val ICON_SIZE = 24.dp

        private val VERTICAL_PADDING = 8.dp

        /**
         * Color strings are resolved to resource ids when possible. The layout background is
         * resolved only if present, and the border color is passed on unresolved.
         */
        private fun buildColorManager(context: Context, field: com.gardafen.members.sdk.data.Field): ColorPaletteHelper {
            val layout = field.layout

            val selectedValue = field.color?.getResourceIdOrNull(context)
            val normalValue = field.textColor?.getResourceIdOrNull(context)

            val bgResourceId = if (layout != null && layout.backgroundColor != null) {
                layout.backgroundColor?.getResourceIdOrNull(context)
            } else null

            val borderEncoded = layout?.borderColor
            val key = field.getFieldPalette()

            val set = ColorSet(selectedValue, normalValue, bgResourceId, borderEncoded, key)

            return FieldPalette(set, context)
        }
    }

    class FieldPalette(colorSet: ColorSet, context: Context): ColorSetPalette(colorSet, context) {
        /**
         * Lookup order: the shared palette first. Then, for BACKGROUND, the layout background or
         * else the field color; for TEXT, the field text color. Other names go to the base class.
         * White is the final fallback.
         */
        override fun color(colorName: PaletteValues): Int {
            val paletteColor = ColorPaletteHelper.findColor(appContext, colorName, palette)

            if (paletteColor != null) {
                return paletteColor
            }

            val encoded = when (colorName) {
                PaletteValues.BACKGROUND -> colorSet.layoutBackgroundColor?.nullIfUnset ?: colorSet.fieldColor?.nullIfUnset
                PaletteValues.TEXT -> colorSet.fieldTextColor?.nullIfUnset
                else -> return super.color(colorName)
            }

            return encoded ?: Color.WHITE
        }
    }
}
