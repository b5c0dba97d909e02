/*
 * Sealed set of selection states, from a load failure or no country, through a chosen country, to
 * a chosen document.
 */
package com.ixsafen.android.sdk.capture.ui.restricteddocument

import com.ixsafen.android.sdk.capture.DocumentType
import com.ixsafen.android.sdk.capture.document.DocumentPages
import com.ixsafen.android.sdk.capture.utils.CountryCode

sealed interface RestrictedDocumentSelectionState {
    object LoadingDocumentsFailed : RestrictedDocumentSelectionState
    object NoCountrySelected : RestrictedDocumentSelectionState

    data class CountrySelected(
        val countryCode: CountryCode
    ) : RestrictedDocumentSelectionState

    /**
     * Keeps the country with the chosen type; the generic title and pages are nullable, so readers
     * must handle null.
     */
    data class DocumentSelected(
        val countryCode: CountryCode,
        val documentType: DocumentType,
        val genericDocTitle: String?,
        val genericDocPages: DocumentPages?
    ) : RestrictedDocumentSelectionState
}
