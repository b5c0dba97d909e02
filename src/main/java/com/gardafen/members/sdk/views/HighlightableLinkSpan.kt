/*
 * Styles a clickable text link as underlined in the shared default typeface. It uses baseColor, or
 * the fixed highlight color once setHighlighted(true) has been called.
 */
package com.gardafen.members.sdk.views

import android.text.TextPaint
import android.text.style.ClickableSpan
import app.form2.CallSettings

abstract class HighlightableLinkSpan internal constructor(private val baseColor: Int = -0xff9f04) : ClickableSpan() {
    private var highlighted = false
    private val highlightColor = -0xdac523
    fun setHighlighted(highlighted: Boolean) {
        this.highlighted = highlighted
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = if (highlighted) highlightColor else baseColor
        ds.isUnderlineText = true
        ds.typeface =CallSettings.getInstance().getDefaultTypeface();
    }
}
