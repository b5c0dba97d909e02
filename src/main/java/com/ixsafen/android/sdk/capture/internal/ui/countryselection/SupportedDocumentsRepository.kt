/*
 * Answers which document types and generic documents exist for a country. It reads the data source
 * on every call and keeps no cache, and the generic list is empty unless one is given.
 */
package com.ixsafen.android.sdk.capture.internal.ui.countryselection

import com.ixsafen.android.sdk.capture.DocumentType
import com.ixsafen.android.sdk.capture.document.supported.data.remote.datasource.AllDocumentsDataSource
import com.ixsafen.android.sdk.capture.utils.CountryCode

open class SupportedDocumentsRepository(
    private val allDocumentsDataSource: AllDocumentsDataSource,
    private val genericDocuments: List<GenericDocument> = emptyList(),
) {
    /**
     * Countries are compared by enum name, and distinct keeps the first occurrence, so two entries
     * of one type yield that type once, in source order.
     */
    open fun findSupportedDocumentTypes(countryCode: CountryCode): List<DocumentType> =
        allDocumentsDataSource.allSupportedDocuments()
            .filter { it.countryCode == countryCode.name }
            .map { it.documentType }
            .distinct()

    open fun findGenericDocuments(countryCode: CountryCode): List<GenericDocument> =
        genericDocuments.filter { it.countryCode == countryCode }
}
