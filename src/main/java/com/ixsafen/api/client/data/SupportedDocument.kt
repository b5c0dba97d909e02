package com.ixsafen.api.client.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A supported ID document.
 *
 * @param issuerCountry Issuer country code for a particular doc.
 * @param docType ID type of the document.
 * @param properties List of document properties.
 */
@Serializable
public data class SupportedDocument(
    @SerialName("issuer") val issuerCountry: String,
    @SerialName("type") val docType: String,
    val properties: List<DocumentProperty>
)
