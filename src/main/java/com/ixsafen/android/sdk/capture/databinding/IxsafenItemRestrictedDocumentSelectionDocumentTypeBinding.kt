/*
 * Binding for a document-type list row. inflate inflates the row layout and passes the result to
 * bind. When attachToParent is true, LayoutInflater returns the parent rather than the row, so
 * bind then searches the parent for the ids.
 */
package com.ixsafen.android.sdk.capture.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ixsafen.android.sdk.capture.R

class IxsafenItemRestrictedDocumentSelectionDocumentTypeBinding private constructor(
    val root: View,
    val ivDocumentIcon: ImageView,
    val tvDocumentType: TextView,
    val tvDescription: TextView,
) {
    companion object {
        @JvmStatic
        fun bind(view: View) = IxsafenItemRestrictedDocumentSelectionDocumentTypeBinding(
            view, view.requireViewById(R.id.ivDocumentIcon), view.requireViewById(R.id.tvDocumentType), view.requireViewById(R.id.tvDescription),
        )

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            bind(inflater.inflate(R.layout.ixsafen_item_restricted_document_selection_document_type, parent, attachToParent))
    }
}
