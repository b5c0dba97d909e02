package com.ixsafen.android.sdk.capture.ui.restricteddocument

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.ixsafen.android.sdk.capture.DocumentType

/**
 * Specifies the UI configuration of a document type. Assumes a theoretical "front-and-back" scan
 * workflow, but it can be customized as necessary for different document types.
 */
internal open class DocumentDisplayItem(
    val documentType: DocumentType,
    @DrawableRes
    val iconRes: Int,
    @StringRes
    val titleId: Int,
    @StringRes
    val subtitleId: Int,
)
