/*
 * Open base for list entries, each holding one document type.
 */
package com.ixsafen.android.sdk.capture.ui.restricteddocument

import com.ixsafen.android.sdk.capture.DocumentType

open class DocumentItem(val documentType: DocumentType)
