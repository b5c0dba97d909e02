/*
 * Shows a form field's image in a FrameLayout that stacks an optional placeholder label, an
 * ImageView and a centered progress spinner, and can clip itself to a circle or a rounded
 * rectangle with a stroked border on top. The Field constructor reads the field's layout, params
 * and text to build LinearLayout params, margins, aspect ratio, outline, border, background, title
 * and image source, then starts loading. ImageLoader does the fetch: onAccept shows the spinner
 * and hides the label, onCancel reverses that, and a successful load hides the label again.
 * onMeasure turns the aspect ratio or circle flag into exact measure specs, while onLayout and
 * dispatchDraw recompute and stroke the border rectangle.
 */
package com.gardafen.members.sdk.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Size
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.core.DimenIds
import app.fields.EmptySize
import app.fields.getResourceIdOrNull
import app.fields.localized
import app.fields.applyTypography
import app.ui.ValdaLor.getDrawableId
import app.fields.roundOutlineProvider
import videocall.OutlineProviders.roundedCorners as roundedOutlineProvider
import app.fields.setTextAlign
import app.form2.DefaultFontStyle
import app.form2.DimensionUnit
import app.form2.FieldRenderer
import app.form2.TextAlignment as TextAlign
import app.form2.TextTypography
import app.image.ImageLoadCallback
import app.image.ImageLoadListener
import app.image.ImageLoader
import app.ui.ColorUtils2
import app.ui.DialogCallbacks
import app.ui.FieldView
import app.ui.Logger2
import com.gardafen.members.sdk.data.BorderStyle
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.views.spinner.ProgressSpinner
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.properties.Delegates
import units.dpToPx
import units.DimensionUtils.dpToPxInt

class WebImageView : FrameLayout, FieldView, DialogCallbacks {

    // === Image loading callback ===================================================
    interface OnImageLoadedListener

    // === Fields & flags ===========================================================
    private var field: Field? = null

    /**
     * In pixels, converted from the layout's dp value. It drives the rounded outline and, when the
     * view is not a circle, the radius of the drawn border.
     */
    private var cornerRadius: Float = 0f

    // Width / height ratio used when measuring; null when unknown
    private var aspectRatio: Float? = null

    // === Views & helpers ==========================================================
    private val imageView: ImageView = ImageView(context)
    /**
     * Created lazily by ensureLabel only when a title or placeholder is set, so every use goes
     * through a null check.
     */
    private var label: TextView? = null
    private val spinner: ProgressSpinner = ProgressSpinner(context)

    // Border
    private val borderRect = RectF()
    /**
     * Its stroke width stays 0 until a border is set, which keeps borderRect empty so dispatchDraw
     * draws nothing.
     */
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    // Turning circle shape on clips the view to an oval outline
    var isCircleShape: Boolean by Delegates.observable(false) { _, _, newValue ->
        if (newValue) {
            // Only a change to true has an effect: setting it back to false leaves the oval
            // outline and clipping in place.
            outlineProvider = roundOutlineProvider
            clipToOutline = true
        }
    }

    // === Constructors =============================================================
    // Programmatic creation (Field-driven)
    constructor(context: Context, field: Field) : super(context) {
        this.field = field
        // Both the back-reference and the field property are set before initialize, because
        // setupSpinner reads the field's colors to tint the spinner.
        field.view = this
        initialize()

        // If the field declares an action, attach a click listener that routes to the field callback.
        if (field.action != null) {
            setOnClickListener { view: View -> handleClick(field, view) }
        }

        // Must run before the first measure pass, since it sets aspectRatio, which onMeasure
        // reads.
        applyLayout(field)

        // Corner radius (dp to px)
        cornerRadius = if (field.layout != null && field.layout!!.cornerRadius != null) {
            dpToPx(field.layout!!.cornerRadius!!)
        } else {
            0f
        }

        // Circle shape via params (if says so, delegate setter will apply oval)
        if (field.params != null && field.params!!.contains("TDFieldOptionIsCircleShape")) {
            // The circle option takes precedence over the corner radius for the outline.
            // cornerRadius is still stored, but dispatchDraw ignores it for circles.
            isCircleShape = true
        } else if (cornerRadius > 0) {
            // Rounded corners (non-circle)
            outlineProvider = roundedOutlineProvider(cornerRadius)
            clipToOutline = true
        }

        // Layout-driven stroke & background
        if (field.layout != null) {
            val border = BorderStyle.fromLayoutOrNull(field.layout!!)
            if (border != null) setBorder(border)

            if (field.layout!!.backgroundColor != null) {
                val resId = field.layout!!.backgroundColor!!.getResourceIdOrNull(getContext())
                // Applied only when the color lookup returns a value. Otherwise the background
                // stays unchanged.
                if (resId != null) setBackgroundColor(resId)
            }
        }

        // Optional title/placeholder
        if (field.title != null && field.title!!.length > 0) {
            ensureLabel()
            label!!.text = field.title
        }

        // Image (by resource name or URL)
        val url = field.image
        if (url.length > 0) {
            if (field.params != null && field.params!!.contains("TDFieldOptionImageByResourceName")) {
                // With TDFieldOptionImageByResourceName the image string is a drawable name
                // resolved locally. Otherwise it goes to the loader, with isUrl true only when
                // TDFieldOptionIsPublicUrl is present.
                setImageResourceId(getDrawableId(context, url))
            } else {
                loadImageWithCallback(
                    url,
                    null,
                    field.params != null && field.params!!.contains("TDFieldOptionIsPublicUrl")
                )
            }
        }

        // FrameLayout skips onDraw by default. This line lets the view take part in drawing.
        setWillNotDraw(false)

        // Accessibility
        val contentDescription = field.accessibilityLabel
        if (contentDescription != null && contentDescription.length > 0) {
            imageView.contentDescription = contentDescription
        }
    }

    // XML-inflated constructor
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Views inflated from XML default to a circle. The observable applies the oval outline at
        // once, before the children are added.
        isCircleShape = true // circle shape by default when inflated from XML
        initialize()
        setWillNotDraw(false)
    }

    // === Wiring helpers ===========================================================
    private fun initialize() {
        // Child order sets the z-order: the image comes first and the spinner second, so the
        // spinner draws over the image. The label is later inserted at index 0, beneath both.
        addImageView()
        setupSpinner()
        borderPaint.style = Paint.Style.STROKE
    }

    // Factory entry point from FieldRenderer
    companion object {
        /**
         * Adds the view at the given index and applies field margins only when the parent is a
         * ConstraintLayout. It reports true in every case.
         */
        fun create(context: Context, v: ViewGroup, field: Field, index: Int): Boolean {
            val imageView = WebImageView(context, field)
            FieldRenderer.addViewAt(imageView, v, index)
            if (v is ConstraintLayout) {
                FieldRenderer.applyFieldMargins(context, field)
            }
            return true
        }

        private fun handleClick(field: Field, view: View) {
            if (field.clickActionListener != null) {
                // Only attached when field.action is set. The click does nothing unless the field
                // also has a clickActionListener.
                field.clickActionListener!!.onClick(field)
            }
        }
    }

    // === Listener ================================================================
    fun setOnImageLoadedListener(listener: OnImageLoadedListener?) {
    }

    // === Image loading =========================================================
    fun loadImage(url: String?, isUrl: Boolean) {
        loadImageWithCallback(url, null, isUrl)
    }

    fun loadImageWithCallback(url: String?, listener: ImageLoadListener? = null, isUrl: Boolean) {
        Logger2.logInfo(this, " loading image for url: $url isPublic:$isUrl")

        // A missing or empty URL fails at once without showing the spinner. The listener, if
        // given, is the only one notified.
        if (url == null || url.length == 0) {
            listener?.onFailure()
            return
        }

        // Shows the spinner and hides the label before the asynchronous load starts.
        onAccept()
        ImageLoader.loadImage(context, url, imageView, object : ImageLoadCallback {
            // onCancel resets the label alpha to 1, so the label must be hidden again after it.
            // Otherwise the placeholder would show over the loaded image. The listener gets no
            // success call.
            override fun onLoaded(bitmap: Bitmap) {
                // Restore spinner/label after successful load
                onCancel()

                // Hide the placeholder label once the image is shown
                label?.alpha = 0f
            }

            // On failure the label stays visible as a placeholder, and the caller's listener hears
            // of it only here.
            override fun onFailed() {
                onCancel()
                listener?.onFailure()
            }
        }, isUrl)
    }


    // === Drawing ---------------
    override fun dispatchDraw(canvas: Canvas) {
        // The border is drawn after the children so the stroke lies over the image.
        super.dispatchDraw(canvas)
        if (!borderRect.isEmpty) {
            if (isCircleShape) {
                canvas.drawOval(borderRect, borderPaint)
            } else {
                // Halving the stroke keeps the outer edge of the stroke on the outline curve. For
                // example, radius 24 px and stroke 4 px give r = 22 on a rect inset by 2.
                val r = (cornerRadius - borderPaint.strokeWidth * 0.5f).coerceAtLeast(0f)
                canvas.drawRoundRect(borderRect, r, r, borderPaint)
            }
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // The border rect depends on the final width and height, so it is rebuilt after each
        // layout.
        updateBorderRect()
    }

    
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val ratio = aspectRatio

        val size = MeasureSpec.getSize(widthMeasureSpec)
        val h = MeasureSpec.getSize(heightMeasureSpec)

        if (isCircleShape && field != null && field!!.params != null &&
            field!!.params!!.contains("TDFieldOptionEdgeToEdge")
        ) {
            // An edge-to-edge circle reuses the width spec for the height, so it is as tall as it
            // is wide.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec)
            return
        }

        if (isCircleShape) {
            // A circle takes the smaller available side as an exact square, e.g. 400 by 300
            // measures 300 by 300.
            val side = min(size, h)
            val squareSpec = MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY)
            super.onMeasure(squareSpec, squareSpec)
        } else if (ratio != null) {
            // Height follows width, e.g. ratio 1.5 with width 900 px gives an exact height of 600
            // px.
            val desiredH = (size / ratio).roundToInt() // keep aspect ratio
            val hSpec = MeasureSpec.makeMeasureSpec(desiredH, MeasureSpec.EXACTLY)
            super.onMeasure(widthMeasureSpec, hSpec)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }


    // === UI setup ================================================================
    private fun addImageView() {
        // Default scaling: fill the frame and crop the overflow. It can be changed through
        // setScaleType.
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        addView(imageView)
    }

    private fun setupSpinner() {
        spinner.visibility = GONE

        // The spinner is a fixed square from the dimension resource, centered and hidden until
        // onAccept.
        val spinnerSize = resources.getDimensionPixelSize(DimenIds.spinnerSize)
        val spinnerParams = LayoutParams(spinnerSize, spinnerSize)
        spinnerParams.gravity = Gravity.CENTER

        // Try to derive color: textColor -> layout borderColor
        var spinnerColor: Int? = null
        if (field != null) {
            if (field!!.textColor != null) {
                spinnerColor = field!!.textColor!!.getResourceIdOrNull(getContext())
            }
            if (spinnerColor == null && field!!.layout != null) {
                spinnerColor = field!!.layout!!.borderColor
            }
        }
        // Color falls back in order: the field's textColor, then the layout borderColor, then the
        // theme's primary color.
        val colorToUse = spinnerColor ?: ColorUtils2.getPrimaryColor(context)
        spinner.color = colorToUse

        addView(spinner, spinnerParams)
    }

    private fun createLabel(): TextView {
        val label = TextView(context)

        var color = -1
        if (field != null) {
            if (field!!.textColor != null) {
                color = field!!.textColor!!.getResourceIdOrNull(label.context) ?: -1
            }
        }

        // Without a field or layout, the label is centered and uses subtitleBold typography.
        val align = field?.layout?.textAlign ?: TextAlign.CENTER

        val fontStyle = if (field != null && field!!.layout != null) {
            TextTypography.fromLayout(field!!.layout!!) ?: DefaultFontStyle.subtitleBold
        } else {
            DefaultFontStyle.subtitleBold
        }

        label.setTextColor(color)

        // Align
        label.setTextAlign(align)

        // Typography
        label.applyTypography(fontStyle)

        // The label fills the frame so its alignment applies across the whole image area.
        label.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        return label
    }

    private fun ensureLabel() {
        if (label == null) {
            label = createLabel()
            // Index 0 places the label behind the image and spinner. It shows only where the image
            // is absent or transparent.
            addView(label, 0)
        }
    }

    private fun applyLayout(field: Field) {
        // The parsed size from field.text is kept separately. The aspect ratio always uses it,
        // even when dp layout sizes later replace the layout params.
        var resolvedSize = parseSize(field)

        var ratio = field.layout?.aspectRatio
        val hasAspectRatio = field.layout != null && ratio != null

        // An explicit layout aspectRatio wins. Otherwise a parsed 300x200 px size gives 1.5, a 0x0
        // size gives 0, and a parse failure leaves it null.
        if (!hasAspectRatio) {
            ratio = resolvedSize?.let { size ->
                if (size.width == 0 && size.height == 0) 0f else size.width / size.height.toFloat()
            }
        }

        aspectRatio = ratio

        // Base layout params (fallback EmptySize.DEFAULT; edge-to-edge full width)
        val layoutParams: LinearLayout.LayoutParams
        var sidePadding = 0

        // Edge-to-edge uses full width with a height of 0 and no side margin. The height then
        // comes from onMeasure.
        if (field.params != null && field.params!!.contains("TDFieldOptionEdgeToEdge")) {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0
            )
        } else {
            var layoutPixels: Size? = null

            if (field.layout != null) {
                val layoutWidth = field.layout!!.width
                // Pixel layout size is used only when both width and height are in DP. Otherwise
                // the parsed size applies, then EmptySize.DEFAULT.
                if (layoutWidth != null && layoutWidth.type == DimensionUnit.DP) {
                    val width = dpToPx(layoutWidth!!.amount!!).roundToInt()
                    val layoutHeight = field.layout!!.height
                    if (layoutHeight != null && layoutHeight.type == DimensionUnit.DP) {
                        val height = dpToPx(layoutHeight!!.amount!!).roundToInt()
                        layoutPixels = Size(width, height)
                    }
                }
            }

            val size = if (layoutPixels != null) layoutPixels else resolvedSize
            resolvedSize = size ?: EmptySize.DEFAULT

            layoutParams = LinearLayout.LayoutParams(resolvedSize!!.width, resolvedSize!!.height)
            sidePadding = resources.getDimensionPixelSize(DimenIds.sideMargin)
        }

        // Gravity + margins by position params
        if (field.params != null && field.params!!.contains("TDFieldOptionLeft")) {
            // A left or right option adds the side margin plus the matching padding on that side
            // only. With neither option the view is centered with no horizontal margin.
            layoutParams.leftMargin = sidePadding + dpToPx(field.padding.left).roundToInt()
            layoutParams.gravity = Gravity.START
        } else if (field.params != null && field.params!!.contains("TDFieldOptionRight")) {
            layoutParams.rightMargin = sidePadding + dpToPx(field.padding.right).roundToInt()
            layoutParams.gravity = Gravity.END
        } else {
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        }

        // field.topMargin is added to the converted padding as it stands, with no dp conversion
        // here.
        layoutParams.topMargin = dpToPx(field.padding.top).roundToInt() + field.topMargin
        layoutParams.bottomMargin = dpToPx(field.padding.bottom).roundToInt()

        setLayoutParams(layoutParams)
    }

    private fun parseSize(field: Field): Size? {
        var result: Size? = null
        try {
            val text = field.text
            // Strips everything but digits and commas, so "w:120, h:80" becomes "120,80" and then
            // 120 and 80 dp in pixels. Text with no comma, an empty string or null throws, and the
            // method returns null.
            val tokens = text!!.replace("[^0-9,]".toRegex(), "").split(',')
            val nums = tokens.map { dpToPxInt(it.toInt()) }
            result = Size(nums[0], nums[1])
        } catch (ex: Exception) {
            Logger2.logError(field, "Size parse exception. Message=" + ex.message)
            result = null
        }
        return result
    }

    // === Border & geometry =======================================================
    private fun applyBorder(colorInt: Int, widthDp: Float) {
        setBorder(
            BorderStyle(
                dpToPx(widthDp).roundToInt(),
                colorInt
            )
        )
    }

    // Sets a border from a color string and a width in dp
    fun setBorderByColorName(colorName: String?, borderWidth: Int = 1) {
        // The width is in dp and rounded to whole pixels after conversion.
        val colorValue = ColorUtils2.parseColor(getContext(), colorName)
        applyBorder(colorValue, borderWidth.toFloat())
    }

    fun setBorder(border: String?) {
        // Uses the default width of 1 dp.
        setBorderByColorName(border)
    }

    // Size setter
    fun setSize(height: Int, width: Int) {
        // Note the argument order: height first, then width. It needs layout params to exist
        // already.
        val layoutParams = layoutParams
        layoutParams.width = width
        layoutParams.height = height
        setLayoutParams(layoutParams)
    }

    fun setPlaceholder(text: String, backgroundColor: Int) {
        setBackgroundColor(backgroundColor)
        ensureLabel()
        label!!.text = text
    }

    fun setImageResourceId(resId: Int) {
        imageView.setImageResource(resId)
        // A local image replaces the placeholder, so the label is hidden.
        label?.alpha = 0f
    }

    private fun updateBorderRect() {
        val strokeW = borderPaint.strokeWidth
        if (strokeW <= 0f) {
            borderRect.setEmpty()
            return
        }
        val inset = strokeW * 0.5f
        // The stroke is centered on its path, so insetting by half keeps it inside the bounds.
        // Before layout the width is 0, right falls below left, and the rect counts as empty.
        borderRect.set(inset, inset, width.toFloat() - inset, height.toFloat() - inset)
    }

    private fun setBorder(borderStyle: BorderStyle) {
        borderPaint.color = borderStyle.color
        borderPaint.strokeWidth = borderStyle.thickness.toFloat()
        // Recomputing here lets a border set after layout take effect without waiting for the next
        // layout.
        updateBorderRect()
    }

    // === FieldView interface ===========================================================
    override fun reset() {
        // no-op
    }

    override fun getField(): Field? = field

    override fun onAccept() {
        label?.alpha = 0f
        spinner.visibility = VISIBLE
        // Announces the loading state for accessibility services with a localized string.
        announceForAccessibility("Loading.".localized())
    }

    override fun onCancel() {
        spinner.visibility = GONE
        label?.alpha = 1f
    }

    override fun refresh() {
        // no-op
    }

    /**
     * The view holds no form value: reads return null and writes are ignored.
     */
    override fun getFieldValue(): Any? = null

    override fun setFieldValue(value: Any?) {
        // no-op
    }

    override fun getBottomMargin(): Int = 0

    val scaleType: ImageView.ScaleType
        get() = imageView.scaleType

    /**
     * Changes only the inner ImageView. The scaleType property above reads the same value back.
     */
    fun setScaleType(scaleType: ImageView.ScaleType) {
        imageView.scaleType = scaleType
    }
}
