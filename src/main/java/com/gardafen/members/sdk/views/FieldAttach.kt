/*
 * Shared helper used by the field-view factories. It registers the view on its field, inserts it
 * through FieldRenderer and applies the field margins. It returns whether the insert succeeded.
 */
package com.gardafen.members.sdk.views

import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.form2.FieldRenderer
import com.gardafen.members.sdk.data.Field

/** Binds [view] to [field], adds it to [root] at [index] (-1 appends) and applies the field margins. */
internal fun attachFieldView(context: Context, root: ViewGroup, index: Int, view: View, field: Field): Boolean {
    field.view = view
    val added = FieldRenderer.addToGroup(context, root, index, view, field)
    FieldRenderer.applyFieldMargins(context, field)
    return added
}
