/*
 * A blank view that stands for a field; it has no content or behaviour of its own and is bound and
 * placed through attachFieldView.
 */
package com.gardafen.members.sdk.views

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.gardafen.members.sdk.data.Field

/** An empty spacer in a container; the renderer stretches it between its anchors. */
class FieldView3(context: Context, val field: Field) : View(context) {
    companion object {
        fun create(context: Context, root: ViewGroup, field: Field, index: Int): Boolean =
            attachFieldView(context, root, index, FieldView3(context, field), field)
    }
}
