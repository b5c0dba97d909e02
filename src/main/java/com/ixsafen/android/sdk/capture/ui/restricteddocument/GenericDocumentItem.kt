/*
 * List entry for one generic document, fixed to GENERIC, with a title, an optional subtitle and
 * required pages.
 */
package com.ixsafen.android.sdk.capture.ui.restricteddocument

import com.ixsafen.android.sdk.capture.DocumentType
import com.ixsafen.android.sdk.capture.document.DocumentPages

class GenericDocumentItem(
    val title: String,
    val subtitle: String?,
    val pages: DocumentPages
) : DocumentItem(DocumentType.GENERIC)
