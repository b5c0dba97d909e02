/*
 * Fetches the supported-documents JSON, decodes it and maps it to SupportedDocument. The mapped
 * list is kept in memory for later calls. Country native names come from the local source instead.
 */
package com.ixsafen.android.sdk.capture.document.supported.data.remote.datasource

import com.ixsafen.android.sdk.capture.document.supported.data.SupportedDocumentMapper
import com.ixsafen.android.sdk.capture.document.supported.data.local.datasource.AllDocumentsLocalDataSourceImpl
import com.ixsafen.android.sdk.capture.internal.ui.countryselection.SupportedDocument
import com.ixsafen.api.client.IxsafenFetcher
import com.ixsafen.api.client.data.SupportedDocuments
import kotlinx.serialization.json.Json

open class AllDocumentsRemoteDataSourceImpl(
    private val fetcher: IxsafenFetcher,
    private val jsonParser: Json,
    private val documentMapper: SupportedDocumentMapper,
    private val localSource: AllDocumentsLocalDataSourceImpl,
) : AllDocumentsDataSource {
    private var supportedDocuments: List<SupportedDocument> = emptyList()

    /**
     * The cache is checked with ifEmpty, so an empty mapped list makes the next call fetch again.
     * Fetch or decode errors propagate to the caller and leave the cache unchanged.
     */
    override fun allSupportedDocuments(): List<SupportedDocument> = supportedDocuments.ifEmpty {
        val documents = jsonParser.decodeFromString(SupportedDocuments.serializer(), fetcher.get(SUPPORTED_DOCUMENTS_PATH))
        documentMapper.mapSupportedDocuments(documents).also { supportedDocuments = it }
    }

    override fun getSupportedCountriesNativeNames(): Map<String, String> = localSource.getSupportedCountriesNativeNames()

    private companion object {
        const val SUPPORTED_DOCUMENTS_PATH = "supported_documents"
    }
}
