/*
 * Centres a ProgressSpinner inside a frame, makes it square at a size read from a dimension
 * resource, and colours it from the field's colour. The static size helper exposes that same size
 * outside the class.
 */
package com.gardafen.members.sdk.views

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import app.screens.VideoVisitListener
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.views.spinner.ProgressSpinner
import resources.DimenIds

/** A loading spinner in the field's colour, centred in a full-width row. */
class SpinnerFieldView(context: Context, val field: Field) : FrameLayout(context) {
    val spinner = ProgressSpinner(context)

    init {
        val size = getSpinnerSize(context)
        addView(spinner, LayoutParams(size, size, Gravity.CENTER))
        spinner.setColorByFieldColor(field.color)
    }

    companion object {
        @JvmField var spinnerTag = "spinner"

        @JvmStatic
        fun getSpinnerSize(context: Context): Int = context.resources.getDimensionPixelSize(DimenIds.spinnerSize)

        fun create(context: Context, root: ViewGroup, field: Field, index: Int, listener: VideoVisitListener): Boolean =
            attachFieldView(context, root, index, SpinnerFieldView(context, field), field)
    }
}
