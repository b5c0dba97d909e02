/*
 * Turns a field's option flags into an image view's scale type and its accessibility label.
 */
package com.gardafen.members.sdk.views

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import com.gardafen.members.sdk.data.Field

/** A field's icon, drawn at the side its params name (left or right), else centred. */
class AlignedIconView(context: Context, val field: Field) : AppCompatImageView(context) {
    init {
        scaleType = when {
            // The left flag is tested first, so it wins when both flags are present.
            field.params.contains("TDFieldOptionLeft") -> ScaleType.FIT_START
            field.params.contains("TDFieldOptionRight") -> ScaleType.FIT_END
            else -> ScaleType.CENTER_INSIDE
        }
        // An empty label counts as none, and an unlabelled icon is hidden from screen readers.
        contentDescription = field.accessibilityLabel?.takeIf { it.isNotEmpty() }
        if (contentDescription == null) importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
    }
}
