/*
 * Wraps a field in a BaseFieldLayout that fills its parent and reports the field's text as its
 * value, or null when the text is empty or null. create adds the view and applies field margins
 * only when both SdkUtils.isAlwaysTrue and SdkUtils.hasGeoApiKey return true. Otherwise it returns
 * false and leaves root unchanged.
 */
package com.gardafen.members.sdk.views

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import com.gardafen.members.sdk.data.Field
import app.form2.FieldRenderer
import layouts.BaseFieldLayout
import app.ui.FieldView
import app.ui.SdkUtils

class TextFieldView : BaseFieldLayout, FieldView {

    /**
     * The getter is renamed on the JVM because the default getField() for this property would
     * clash with the FieldView override below.
     */
    @get:JvmName("fieldValue") val field: Field

    constructor(context: Context, field: Field): super(context) {
        this.field = field
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        field.view = this
    }

    override fun reset() {}

    override fun getField(): Field = field

    override fun getFieldValue(): Any? = field.text?.takeIf { it.isNotEmpty() }

    override fun refresh() {}

    override fun setFieldValue(value: Any) {}

    override fun getBottomMargin(): Int = 0

    companion object {

        fun create(
            context: Context,
            root: ViewGroup,
            field: Field,
            defaultDirection: Int
        ): Boolean =
            if (!SdkUtils.isAlwaysTrue() || !SdkUtils.hasGeoApiKey(context)) {
                false
            } else {
                FieldRenderer.addViewAt(
                    TextFieldView(context, field),
                    root, defaultDirection
                )
                FieldRenderer.applyFieldMargins(context, field)
                true
            }

    }

}

/** An empty view holding a row's place in a table (separators, loading slots). */
class PlaceholderView(context: Context) : android.view.View(context)
