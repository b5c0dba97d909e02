/*
 * Builds a titled multi-line text input for a field: an optional label above a FormEditText seeded
 * with the field's text and placeholder. The FieldView methods read and write the edit text as
 * strings. reset restores the field's original text rather than clearing the box.
 */
package com.gardafen.members.sdk.views

import android.text.InputType
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.fields.applyTypography
import app.form2.FieldStyle
import app.ui.FieldView
import com.gardafen.members.sdk.MainActivity2
import com.gardafen.members.sdk.data.Field

/** A titled multi-line text box ([FormEditText]); its value is the text typed. */
class FormTextFieldView(activity: MainActivity2, private val field: Field) : LinearLayout(activity), FieldView {
    val editText = FormEditText(activity, field.placeholder)

    init {
        orientation = VERTICAL
        // With no title the label is left out, so the edit text becomes the first child.
        if (!field.title.isNullOrEmpty()) addView(TextView(activity).apply { text = field.title; applyTypography(FieldStyle.LABEL) })
        // Enables multi-line entry with sentence capitalisation; the input type is set before the
        // initial text goes in.
        editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        editText.setText(field.text)
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    override fun getField() = field
    /**
     * Never null: a missing Editable reads as the empty string.
     */
    override fun getFieldValue(): Any = editText.text?.toString() ?: ""
    /**
     * A null value empties the box.
     */
    override fun setFieldValue(value: Any?) = editText.setText(value?.toString() ?: "")
    override fun getBottomMargin() = 0
    override fun refresh() {}
    override fun reset() = editText.setText(field.text)

    companion object {
        @JvmField var FORM_TEXT_VIEW_NAME = "formTextView"
        fun attach(activity: MainActivity2, root: ViewGroup, field: Field, index: Int): Boolean =
            attachFieldView(activity, root, index, FormTextFieldView(activity, field), field)
    }
}
