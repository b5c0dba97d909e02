/*
 * Turns the API's supported-documents payload into a flat list for country selection. Each
 * document is joined to its issuer record by issuer country, and visa and work-permit types are
 * then dropped.
 */
package com.ixsafen.android.sdk.capture.document.supported.data

import com.ixsafen.android.sdk.capture.DocumentType
import com.ixsafen.android.sdk.capture.internal.ui.countryselection.SupportedDocument
import com.ixsafen.api.client.data.SupportedDocuments

/**
 * Document types removed from every mapped list, even when their issuer is known.
 */
private val NOT_SUPPORTED_DOCUMENTS = setOf(DocumentType.VISA, DocumentType.WORK_PERMIT)

class SupportedDocumentMapper {
    private fun isSupportedDocument(document: SupportedDocument): Boolean {
        return !NOT_SUPPORTED_DOCUMENTS.contains(document.documentType)
    }

    fun mapSupportedDocuments(allSupportedDocuments: SupportedDocuments): List<SupportedDocument> {
        // A document whose issuerCountry has no key in issuers yields null and is skipped. Use
        // cases from all its properties are merged and duplicates removed, so properties listing
        // [A, B] and [B] give [A, B].
        return allSupportedDocuments.docs.mapNotNull { document ->
            allSupportedDocuments.issuers[document.issuerCountry]?.let { issuer ->
                SupportedDocument(
                    countryCode = issuer.alpha2,
                    issuerCode = document.issuerCountry,
                    countryName = issuer.displayName,
                    documentType = DocumentType.fromId(document.docType),
                    supportedUseCases = document.properties.flatMap { it.useCases }.distinct(),
                )
            }
        }.filter { document ->
            isSupportedDocument(document)
        }
    }
}
