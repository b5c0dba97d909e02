/*
 * Serves the supported-documents list and a country-code-to-native-name map from bundled raw JSON
 * resources. Each resource is read and decoded on its first request and then kept in a field, so
 * later calls reuse it.
 */
package com.ixsafen.android.sdk.capture.document.supported.data.local.datasource

import com.ixsafen.android.sdk.capture.R
import com.ixsafen.android.sdk.capture.document.supported.data.SupportedDocumentMapper
import com.ixsafen.android.sdk.capture.document.supported.data.remote.datasource.AllDocumentsDataSource
import com.ixsafen.android.sdk.capture.internal.ui.countryselection.SupportedDocument
import com.ixsafen.android.sdk.capture.utils.RawResourceReader
import com.ixsafen.api.client.data.SupportedDocuments
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

open class AllDocumentsLocalDataSourceImpl(
    private val resourceReader: RawResourceReader,
    private val jsonParser: Json,
    private val documentMapper: SupportedDocumentMapper
) : AllDocumentsDataSource {
    private var supportedDocuments: List<SupportedDocument> = emptyList()
    private var countryCodeNativeNameMap: Map<String, String> = emptyMap()

    override fun allSupportedDocuments(): List<SupportedDocument> {
        // Emptiness stands for "not loaded yet". If mapping leaves no documents, the resource is
        // read, decoded and mapped again on every call.
        return supportedDocuments.ifEmpty {
            val json = resourceReader.read(R.raw.ixsafen_supported_documents)
            val documents = jsonParser.decodeFromString<SupportedDocuments>(json)
            // Joins documents with their issuers and removes excluded types before caching.
            supportedDocuments = documentMapper.mapSupportedDocuments(documents)
            supportedDocuments
        }
    }

    override fun getSupportedCountriesNativeNames(): Map<String, String> {
        // An empty decoded map is treated as not loaded, so it is read again on the next call.
        return countryCodeNativeNameMap.ifEmpty {
            val json = resourceReader.read(R.raw.ixsafen_country_code_native_name_map)
            // Decodes into Map<String, String>, a type inferred from the field being assigned.
            countryCodeNativeNameMap = jsonParser.decodeFromString(json)
            countryCodeNativeNameMap
        }
    }
}
