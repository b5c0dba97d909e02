/*
 * Draws a square check box: a rounded background, a border and, unless an error is set, a stroked
 * check mark, all sized from an optional Layout with dp defaults. Colors come from a fixed table
 * keyed on focus, checked and enabled, and updateColors reapplies them after focus, enable and
 * check changes. Each check change starts a 150 ms animator whose 0..100 value becomes the check
 * mark's alpha, so the mark fades in when checked and out when unchecked. setErrorStatus recolors
 * only the border and hides the mark until the error is cleared; a later updateColors call paints
 * the border with the state color again.
 */
package com.gardafen.members.sdk.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.view.ViewGroup
import android.widget.CompoundButton
import app.fields.nullIfUnset
import com.gardafen.members.sdk.data.Layout
import com.gardafen.members.sdk.data.palette.PaletteValues
import kotlin.math.roundToInt
import app.form2.DimensionUnit
import app.ui.ColorUtils2
import app.ui.ErrorDisplay
import app.ui.ErrorHolder
import units.dpToPx
import palette.PaletteColors

/**
 * The colorManager is optional; without it getPaletteColor always yields null.
 */
open class CheckMarkButton(context: Context, protected val colorManager: PaletteColors? = null, layout: Layout?) : CompoundButton(context), ErrorDisplay {
    private lateinit var checkMark: Path

    val borderPaint: Paint = Paint()
    val backgroundPaint: Paint = Paint()
    val checkPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val accentPaint = Paint()
    private val cornerRadius: Float
    private val cornerRadiusCopy: Float
    val border: RectF
    val size: Int
    private val errorHelper = ErrorHolder()
    private var errorStatus = false

    /**
     * Alpha applied to checkPaint at each draw. It starts at 0, so the mark stays invisible until
     * a check animation raises it, whatever the colors.
     */
    private var alpha = 0

    constructor(context: Context, layout: Layout?) : this(context, null, layout)

    init {

        // Each dimension falls back to an overridable dp default when layout is null or lacks that
        // value.
        cornerRadius = layout?.cornerRadius ?: defaultCornerRadius()
        cornerRadiusCopy = cornerRadius
        size = layout?.sizeFromLayout() ?: defaultSize().roundToInt()
        val borderThickness = layout?.borderThickness ?: defaultBorderThickness()

        // The rect is inset by half the stroke width on every side because a stroke is centred on
        // the rect edge. For a 24 px box with a 2 px border the rect spans 1..23, so the stroke
        // just fills 0..24.
        val inset = borderThickness / 2
        layoutParams = ViewGroup.LayoutParams(size, size)
        border = RectF(inset, inset, size - inset, size - inset)

        borderPaint.strokeWidth = borderThickness
        borderPaint.style = Paint.Style.STROKE
        borderPaint.isAntiAlias = true
        borderPaint.color = -0x4e4c4d // #b1b3b3 gray

        backgroundPaint.color = Color.WHITE;

        // Both are open and are called here, so subclass overrides decide the mark's shape and
        // stroke.
        buildCheckMarkPath()
        initCheckPaint()

        accentPaint.color = ColorUtils2.getAccentColor(context)
        accentPaint.isAntiAlias = true

        // Applies the state colors, replacing the white background and gray border set above.
        updateColors()
    }

    protected open fun defaultCornerRadius() = 4f.dpToPx()
    protected open fun defaultBorderThickness() = 1f.dpToPx()
    protected open fun defaultSize() = 24f.dpToPx()

    /**
     * Null when there is no colorManager, otherwise the palette color after nullIfUnset.
     */
    protected fun getPaletteColor(value: PaletteValues): Int? {
        return this.colorManager?.let { it.color(value).nullIfUnset }
    }

    /**
     * Returns the inverse of the error flag, so isValid is false while an error is shown.
     */
    override fun isValid(): Boolean {
        return !errorStatus
    }

    // Size taken from a dp width, else from a dp height
    private fun Layout.sizeFromLayout(): Int? {
        // Example: a width of 30 in DP gives 30 dp converted to pixels and rounded. A width in
        // another unit falls through to the height, and if neither is DP the result is null, so
        // init uses defaultSize.
        return (this.width?.takeIf { it.type == DimensionUnit.DP }?.amount
            ?: this.height?.takeIf { it.type == DimensionUnit.DP }?.amount)?.toFloat()?.dpToPx()?.roundToInt()
    }

    private fun refreshOnFocus(view: CheckMarkButton) {
        view.updateColors()
    }

    open fun drawBackground(canvas: Canvas) {
        backgroundPaint.style = Paint.Style.FILL
        canvas.drawRoundRect(border, cornerRadius, cornerRadius, backgroundPaint)
    }

    open fun drawBorder(canvas: Canvas) {
        canvas.drawRoundRect(border, cornerRadius, cornerRadius, borderPaint)
    }

    open fun drawCheckMark(canvas: Canvas) {
        canvas.drawPath(checkMark, checkPaint)
    }

    /**
     * Coordinates are fixed in dp for the default 24 dp box, so a different size does not rescale
     * or recentre the mark.
     */
    open fun buildCheckMarkPath() {
        checkMark = Path()
        checkMark.moveTo(8.75f.dpToPx(), 13.6f.dpToPx())
        checkMark.lineTo(11.9f.dpToPx(), 16.1f.dpToPx())
        checkMark.lineTo(16.63f.dpToPx(), 9.5f.dpToPx())
    }

    override fun onDraw(canvas: Canvas) {
        // Set on every draw because assigning checkPaint.color in updateColors also replaces the
        // paint's alpha.
        checkPaint.alpha = alpha
        drawBackground(canvas)
        drawBorder(canvas)
        // The mark is skipped while an error is set, whatever the checked state.
        if (isValid()) {
            drawCheckMark(canvas)
        }
    }

    override fun onFocusChanged(
        gainFocus: Boolean,
        direction: Int,
        previouslyFocusedRect: Rect?
    ) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        // Colors are refreshed in a posted runnable, after this focus callback has returned.
        post {
            this.refreshOnFocus(this)
        }
    }

    open fun initCheckPaint() {
        checkPaint.style = Paint.Style.STROKE // Outline only
        checkPaint.strokeWidth = 2.75f.dpToPx()
        checkPaint.strokeCap = Paint.Cap.ROUND
        checkPaint.strokeJoin = Paint.Join.ROUND
    }

    /**
     * Only sets the paints; callers must invalidate to redraw.
     */
    protected fun setColors(backgroundColor: Int, borderColor: Int, checkMarkColor: Int) {
        checkPaint.color = checkMarkColor
        borderPaint.color = borderColor
        backgroundPaint.color = backgroundColor
    }

    /**
     * Colors depend on focus, checked and enabled; any combination not listed, such as focused and
     * disabled, uses the white box with gray border.
     */
    protected open fun updateColors() {
        // Checked and enabled give the same fill and border whether focused or not. Unchecked and
        // disabled gives the check paint the background color.
        if (!isFocused && isChecked && isEnabled) {
            setColors(0XFF0060FC.toInt(), 0XFF0060FC.toInt(), Color.WHITE)
        } else if (!isFocused && !isChecked && !isEnabled) {
            setColors(0XFFEFF1F1.toInt(), 0XFF919393.toInt(), 0XFFEFF1F1.toInt())
        } else if (!isFocused && isChecked && !isEnabled) {
            setColors(0XFFB1B3B3.toInt(), 0XFFB1B3B3.toInt(), Color.WHITE)
        } else if (isFocused && isChecked && isEnabled) {
            setColors(0XFF0060FC.toInt(), 0XFF0060FC.toInt(), Color.WHITE)
        } else if (isFocused && !isChecked && isEnabled) {
            setColors(Color.WHITE, 0XFF0060FC.toInt(), Color.WHITE)
        } else if (!isFocused && !isChecked && isEnabled) {
            setColors(Color.WHITE, 0XFF919393.toInt(), Color.WHITE)
        } else {
            setColors(Color.WHITE, 0XFF919393.toInt(), Color.WHITE)
        }
        invalidate()
    }

    /**
     * Checking notifies a FieldOptionView parent before the animation starts.
     */
    override fun setChecked(checked: Boolean) {
        super.setChecked(checked)

        val parent = parent
        // Only a checked state notifies a FieldOptionView parent; unchecking does not.
        if (checked && parent is FieldOptionView) {
            parent.notifyContainer()
        }

        val animated = animator;
        // A running animation is cancelled so that two animators never write alpha at once.
        if (animated != null && animated.isRunning) {
            animated.cancel();
        }
        post {
            updateColors()
        }
        // Runs 0 to 100 when checked and 100 to 0 when unchecked. isChecked is read after
        // super.setChecked, so the range follows the new state.
        val animator = ValueAnimator.ofFloat(
            if (isChecked) 0f else 100f,
            if (isChecked) 100f else 0f
        )
        animator.duration = 150
        animator.addUpdateListener { animation: ValueAnimator? ->
            onAnimationUpdate(checked, this, animation!!)
        }
        animator.start()
        this.animator = animator
    }

    private var animator: ValueAnimator? = null

    private fun onAnimationUpdate(
        checked: Boolean,
        checkMarkButton: CheckMarkButton,
        animation: ValueAnimator
    ) {
        // progress rises from 0 to 1 while checking and falls from 1 to 0 while unchecking. It is
        // passed on to updateAlpha for overrides.
        val progress = if (checked) animation.animatedFraction else 1 - animation.animatedFraction
        val value = (animation.animatedValue as Float)
        checkMarkButton.updateAlpha(value, progress)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        updateColors()
    }

    override fun setErrorStatus(error: Boolean) {
        // The error is kept only in errorStatus and the border color; isValid then reports false
        // and onDraw skips the mark.
        errorStatus = error;
        val color = if (error) 0XFFC9311A.toInt() else 0XFF919393.toInt();
        this.borderPaint.color = color
        invalidate()
    }

    // Maps the 0..100 animation value to a 0..255 alpha
    open fun updateAlpha(value: Float, progress: Float) {
        // Example: a value of 50 gives 127.5, rounded to 128; a value of 100 gives 255.
        val alpha = (value * 2.55).roundToInt();
        this.alpha = alpha
        invalidate()
    }

    override fun setErrorMessage(errorMessage: String?) {
        // The message only goes to errorHelper; it changes neither errorStatus nor the drawing.
        errorHelper.setErrorMessage(errorMessage)
    }
}
