/*
 * Shows a form field as an image, taken from an http(s) URL or a named drawable. The constructor
 * links the field to this view and adds a click listener when the field has an action or action
 * event states. It then applies inner padding and the image layout: scale type, size, margins,
 * accessibility and tint. Later FieldProperty updates can change the image or the tint, and onDraw
 * mirrors the picture when the flip option is set.
 */
package com.gardafen.members.sdk.views

import android.content.Context
import android.graphics.Canvas
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.LinearLayout
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.field.FieldProperty
import app.fields.actionEventStates
import app.fields.applyPadding
import fieldstate.FieldHost
import app.form2.FieldRenderer
import app.image.ImageLoader
import kotlin.math.roundToInt as toIntRounded
import res.DimenIds
import app.screens2.BaseScreen
import app.ui.ColorUtils2
import app.ui.FieldView
import app.ui.SdkUtils

class FieldImageView : ImageView, FieldView, FieldHost {

    private val tdField: Field
    private val controller: BaseScreen

    constructor(context: Context, tdField: Field, controller: BaseScreen): super(context) {
        this.tdField = tdField
        this.controller = controller
        tdField.view = this
        // Without this listener the ImageView stays non-clickable, so fields that have nothing to
        // do on tap ignore touches.
        if (tdField.action != null || tdField.actionEventStates != null) {
            setOnClickListener { onFieldClicked(this, it) }
        }

        tdField.layout?.let {
            it.innerPadding?.let { applyPadding(it) }
        }

        applyImageLayout()
    }

    override fun getField(): Field = tdField

    override fun getBottomMargin(): Int = 0

    override fun getFieldValue(): Void? = null

    override fun reset() {}

    override fun refresh() {}

    private fun applyImageLayout() {

        // If neither a URL nor a drawable name resolves, the method stops here, and scale type,
        // layout params, accessibility and tint all keep their defaults.
        if (!loadImage(tdField.image)) return

        // Left wins over Right when both options are present, and EdgeToEdge below replaces either
        // with FIT_XY.
        if(tdField.params.contains("TDFieldOptionLeft")) {
            scaleType = ImageView.ScaleType.FIT_START
        } else if(tdField.params.contains("TDFieldOptionRight")) {
            scaleType = ImageView.ScaleType.FIT_END
        }

        // Edge-to-edge images stretch to fill with no side margins, and adjustViewBounds is turned
        // on. All other images use the horizontal margin dimension on both sides.
        val margins = if (tdField.params.contains("TDFieldOptionEdgeToEdge")) {
            scaleType = ImageView.ScaleType.FIT_XY
            adjustViewBounds = true
            0
        } else {
            context.resources.getDimensionPixelSize(DimenIds.horizontalMargin)
        }

        // Non-empty text is parsed as a rect, and its width and height are multiplied by
        // SdkCore.defaultFontSize and rounded. For example, width 2.5 with a default font size of
        // 16 gives 40 px. Without a rect, the view fills the parent width and wraps its height.
        val bounds = if (tdField.text.isNotEmpty()) SdkUtils.parseRect(tdField.text) else null
        val params = LinearLayout.LayoutParams(
            if (bounds != null) (bounds.width() * SdkCore.defaultFontSize).toIntRounded() else ViewGroup.LayoutParams.MATCH_PARENT,
            if (bounds != null) (bounds.height() * SdkCore.defaultFontSize).toIntRounded() else ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.gravity = Gravity.CENTER_HORIZONTAL
        params.setMargins(margins, 0, margins, 0)
        layoutParams = params

        // The label is applied only while SdkCore.enabled is false. A null label hides the image
        // from accessibility services.
        if (!SdkCore.enabled) {
            val text = tdField.accessibilityLabel
            if (text != null) {
                contentDescription = text
                importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
            } else {
                importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
            }
        }

        // An empty color string leaves the image untinted.
        if (tdField.color.isNotEmpty())
            setColorFilter(ColorUtils2.parseColor(context, tdField.color))

    }

    /**
     * Returns true once a source has been handed off. http and https URLs go to the image loader,
     * and anything else is looked up as a drawable name, where an id of 0 means not found.
     */
    private fun loadImage(imageStr: String?): Boolean {

        return when {
            URLUtil.isHttpUrl(imageStr) || URLUtil.isHttpsUrl(imageStr) -> {
                openUrl(imageStr ?: "")
                true
            }
            else -> {
                val resId = SdkUtils.getDrawableResId(context, imageStr)
                if (resId != 0) {
                    setImageResource(resId)
                    true
                } else false
            }
        }

    }

    private fun openUrl(url: String) {
        ImageLoader.loadImage(controller.activity, url, this, null, false)
    }

    /**
     * Returns false for types other than IMAGE and TINT_COLOR. IMAGE ignores whether loading
     * succeeded, and a blank tint is skipped but still reported as handled.
     */
    override fun applyProperty(property: FieldProperty): Boolean {
        when (property.type) {
            FieldProperty.Type.IMAGE -> loadImage(property.value)
            FieldProperty.Type.TINT_COLOR -> property.value?.takeIf { it.isNotBlank() }?.let { colorResId ->
                setColorFilter(ColorUtils2.parseColor(context, colorResId))
            }
            else -> return false
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        // Scaling by -1 around the view's center before the superclass draws flips the picture
        // left to right within the same bounds.
        if (tdField.params != null && tdField.params.contains("TDFieldOptionImageFlipHorizontally"))
            canvas.scale(-1f, 1f, width / 2f, height / 2f)
        super.onDraw(canvas)
    }

    override fun setFieldValue(value: Any?) {}

    companion object {

        fun create(
            context: Context,
            root: ViewGroup,
            field: Field,
            defaultDirection: Int,
            controller: BaseScreen
        ): Boolean {
            val view = FieldImageView(context, field, controller)
            FieldRenderer.addViewAt(view, root, defaultDirection)
            FieldRenderer.applyFieldMargins(context, field)
            return true
        }

        private fun onFieldClicked(v: FieldImageView, view: View) {

            // The field is passed to its own click listener, and the clicked view argument is not
            // used.
            v.tdField.clickActionListener?.onClick(v.tdField)

        }

    }

}
