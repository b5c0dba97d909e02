/*
 * Builds a horizontal row for a non-editable form field: a label styled by LinkFieldStyle, plus an
 * optional tinted icon before or after it. The constructor reads the style once, adds the label,
 * then the icon, then applies background, padding, focus and accessibility settings. Touches go
 * through handleTouch, which dims the icon while pressed; on release it calls callOnClick, so
 * handleClick passes the field to its clickActionListener. Error state lives in an ErrorHolder,
 * while setFieldValue and reset leave the view unchanged.
 */
package app.form.field

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.view.ViewCompat
import app.fields.applyPadding
import app.ui.screenName
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.TDFont
import com.gardafen.members.sdk.views.form.text.label.FormTextLabelTextView
import form.accessibility.AccessibilityDelegate
import units.DimensionUtils
import res.DimenIds
import res.DrawableIds
import app.ui.ColorUtils2 as ColorUtils
import app.ui.ErrorDisplay
import app.ui.ErrorHolder
import app.ui.ValdaLor
import app.ui.FontStyles
import app.ui.FieldView as FormFieldView
import app.ui.RoundedDrawableFactory

@SuppressLint("ClickableViewAccessibility")
class FieldView(context: Context, tdField: Field) :
    LinearLayout(context), FormFieldView, ErrorDisplay {

    private val field: Field = tdField
    private val errorHandler = ErrorHolder()

    val label: FormTextLabelTextView
    var image: ImageView? = null
        private set
    private val style: LinkFieldStyle

    init {
        label = FormTextLabelTextView(context, tdField)

        style = LinkFieldStyle(context, field)

        field.view = this

        // RelativeLayout params are set only for single-line or same-line fields, so right
        // alignment takes effect only in those cases.
        if (style.singleLine || style.sameLine) {
            layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                if (style.rightAligned) {
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                }
            }
        }

        // The label must be added before addImage, which places the icon relative to
        // indexOfChild(label).
        setupLabel()

        style.imageAlignment?.let { addImage(it) }

        // A corner radius replaces the background with a rounded drawable. The default
        // background resource is then not applied.
        style.cornerRadius?.let { radius ->
            background = RoundedDrawableFactory.create(
                context,
                radius.toFloat(),
                style.backgroundColor
            )
        }

        style.innerPadding?.let { applyPadding(this, it) }

        setOnClickListener { handleClick(it) }

        field.view = this

        // Provide some padding in the footer.
        if (style.footer && style.hasImage) {
            // Footer fields with an icon get fieldBottomMargin as both top and bottom padding,
            // while left and right padding stay as they were.
            val padding = resources.getDimensionPixelSize(DimenIds.fieldBottomMargin)
            this.setPadding(paddingLeft, padding, paddingRight, padding)
        }

        // The row takes focus only when the style is clickable, and blocking descendants keeps the
        // label from taking focus on its own.
        isFocusable = style.clickable
        descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        // This runs after the corner-radius step, so the default background applies only when no
        // rounded drawable was set.
        if (style.cornerRadius == null) setBackgroundResource(DrawableIds.formFieldBackground)

        // With SdkCore enabled, the content description becomes a tag of the form
        // _Text_<text>|<screenName>, and no accessibility delegate is set.
        if (SdkCore.enabled) {
            contentDescription = "_Text_" + style.text.toString() + "|" + tdField.screenName
        } else {
            ViewCompat.setAccessibilityDelegate(this, AccessibilityDelegate(this, tdField, label))
        }
    }

    private fun handleClick(v: View) {
        field.clickActionListener?.onClick(field)
    }

    private fun addImage(alignment: ImageAlignment) {
        val imageView = ValdaLor.createImageView(context, field.image)
        if (imageView != null) {
            // Set the icon color.
            imageView.setColorFilter(ColorUtils.parseColor(context, field.color))

            // The cast requires createImageView to return a view that already carries LinearLayout
            // params; any other params type throws ClassCastException.
            val layoutParams = imageView.layoutParams as LayoutParams

            // The fax option takes priority over the adjust-icon option, and only the adjust-icon
            // branch also moves the icon down by 1dp.
            val iconSize = if (field.params.contains("TDFieldOptionLabelFax")) {
                resources.getDimensionPixelSize(DimenIds.faxIconMargin)
            } else if (field.params.contains("TDFieldOptionAdjustIcon")) {
                val rampSize = resources.getDimensionPixelSize(DimenIds.adjustedIconMargin)
                layoutParams.topMargin = DimensionUtils.dpToPx(1)
                rampSize
            } else {
                resources.getDimensionPixelSize(DimenIds.iconMargin)
            }

            applyImageMargin(alignment, layoutParams, iconSize)

            layoutParams.gravity = Gravity.CENTER_VERTICAL

            // Right-aligned icons go after the label, left-aligned icons before it.
            var index = indexOfChild(label)
            // Example: with the label at index 0, a LEFT icon is inserted at 0 and pushes the
            // label to 1, while a RIGHT icon goes to 1.
            if (alignment != ImageAlignment.LEFT) {
                index += 1
            }

            if (SdkCore.enabled) {
                imageView.contentDescription = "_FormTextImage_" + field.name + "|" + field.screenName
            }

            addView(imageView, index)
        }

        // This is set even when createImageView returned null; image then stays null and press
        // dimming does nothing.
        image = imageView
    }

    private fun setupLabel() {
        label.layoutParams = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(0, 0, 0, 0)
        }
        label.text = style.text
        label.setTextColor(style.textColor)
        label.refreshLinks()
        applyLabelFont()
        addView(label)
    }

    private fun applyImageMargin(alignment: ImageAlignment, params: LayoutParams, iconSize: Int) {
        when (alignment) {
            ImageAlignment.LEFT -> params.rightMargin = iconSize
            ImageAlignment.RIGHT -> params.leftMargin = iconSize
        }
    }

    private fun applyLabelFont() {
        val style = FontStyles.fieldHeaderFont()
        val options = field.params
        when {
            options.contains("TDFieldOptionFontHeader") -> {
                TDFont.setFont(label, style)
                // A negative top padding of 6dp pulls header text upward; the medium-header option
                // uses the same font without it.
                label.setPadding(0, DimensionUtils.dpToPx(-6), 0, 0)
            }
            options.contains("TDFieldOptionFontMediumHeader") -> {
                TDFont.setFont(label, style)
            }
            else -> label.refresh()
        }
    }

    override fun getField(): Field = field

    override fun setFieldValue(value: Any) {
        // Do nothing, this is not an editable field.
    }

    /**
     * Empty text gives null; otherwise every dollar sign is removed, so "$12.50" returns "12.50".
     */
    override fun getFieldValue(): String? =
        if (field.text.isEmpty()) null else field.text.replace("$", "")

    override fun getBottomMargin(): Int =
        resources.getDimensionPixelSize(DimenIds.fieldBottomMargin)

    override fun reset() {
        // Do nothing.
    }

    override fun isValid(): Boolean = errorHandler.isValid()

    override fun setErrorMessage(message: String?) {
        errorHandler.setErrorMessage(message)
    }

    override fun setErrorStatus(status: Boolean) {
        errorHandler.setErrorStatus(status)
    }

    override fun refresh() {
        applyLabelFont()
    }

    /**
     * Without a click listener the event goes to the default LinearLayout handling; otherwise
     * every action is consumed. DOWN and MOVE dim the icon, and CANCEL and any other action
     * restore it. UP restores it and clicks only when allowClick is true, so callers can track
     * presses without firing a click.
     */
    fun handleTouch(e: MotionEvent, allowClick: Boolean): Boolean {
        return when {
            field.clickActionListener == null -> {
                super.onTouchEvent(e)
            }
            e.action == MotionEvent.ACTION_DOWN || e.action == MotionEvent.ACTION_MOVE -> {
                setPressedState(true)
                true
            }
            e.action == MotionEvent.ACTION_CANCEL -> {
                setPressedState(false)
                true
            }
            e.action == MotionEvent.ACTION_UP -> {
                setPressedState(false)
                if (allowClick) {
                    callOnClick()
                }
                true
            }
            else -> {
                setPressedState(false)
                true
            }
        }
    }

    private fun setPressedState(pressed: Boolean) {
        if (pressed) {
            // Only the icon's alpha changes: 0.45 while pressed and 1.0 otherwise.
            image?.alpha = 0.45f
        } else {
            image?.alpha = 1.0f
        }
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        return handleTouch(e, true)
    }

    enum class ImageAlignment {
        LEFT,
        RIGHT,
    }
}
