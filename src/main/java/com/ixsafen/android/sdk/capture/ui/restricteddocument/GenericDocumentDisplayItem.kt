/*
 * Display item for a generic document, always typed GENERIC with the generic-document icon; unlike
 * GenericDocumentItem, its pages may be null.
 */
package com.ixsafen.android.sdk.capture.ui.restricteddocument

import com.ixsafen.android.sdk.capture.DocumentType
import com.ixsafen.android.sdk.capture.R
import com.ixsafen.android.sdk.capture.document.DocumentPages

internal class GenericDocumentDisplayItem(
    val title: String,
    val subtitle: String?,
    val genericDocumentPages: DocumentPages?
) : DocumentDisplayItem(
    DocumentType.GENERIC,
    R.drawable.ixsafen_restricted_doc_ic_generic_document,
    0,
    0
)
