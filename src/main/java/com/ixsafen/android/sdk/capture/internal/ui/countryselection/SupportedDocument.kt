/*
 * Describes one supported document: country and issuer codes, country name, document type and the
 * names of its use cases.
 */
package com.ixsafen.android.sdk.capture.internal.ui.countryselection

import com.ixsafen.android.sdk.capture.DocumentType

data class SupportedDocument(
    val countryCode: String,
    val issuerCode: String,
    val countryName: String,
    val documentType: DocumentType,
    val supportedUseCases: List<String>,
)
