/*
 * Builds the list of selectable documents for a country from the supported-documents repository,
 * merging plain document types with generic document entries.
 */
package com.ixsafen.android.sdk.capture.ui.restricteddocument

import androidx.lifecycle.ViewModel
import com.ixsafen.android.sdk.capture.DocumentType
import com.ixsafen.android.sdk.capture.internal.ui.countryselection.SupportedDocumentsRepository
import com.ixsafen.android.sdk.capture.utils.CountryCode

internal class RestrictedDocumentSelectionViewModel(
    private val supportedDocumentsRepository: SupportedDocumentsRepository
) : ViewModel() {

    /**
     * Passes the country straight to the repository, with no filtering or caching.
     */
    fun getDocumentsForCountry(countryCode: CountryCode): List<DocumentType> = supportedDocumentsRepository.findSupportedDocumentTypes(countryCode)
    fun getFullListOfDocumentsToDisplay(countryCode: CountryCode): List<DocumentItem> {
        // GENERIC is dropped from the type list and replaced by the repository's generic
        // documents, which come last; for types [X, GENERIC] and two generic documents, the result
        // is X, then both generic entries.
        return getDocumentsForCountry(countryCode)
            .filter { it != DocumentType.GENERIC }
            .map { DocumentItem(documentType = it) } +
                supportedDocumentsRepository.findGenericDocuments(countryCode = countryCode)
                    .map {
                        GenericDocumentItem(
                            title = it.documentTitle,
                            subtitle = it.documentSubtitle,
                            pages = it.documentPages
                        )
                    }
    }
}
