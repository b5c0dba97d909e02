/*
 * Serializable pair of supported document entries and a string-keyed map of document issuers.
 */
package com.ixsafen.api.client.data

import kotlinx.serialization.Serializable

@Serializable
public data class SupportedDocuments(
    val docs: List<SupportedDocument>,
    val issuers: Map<String, DocumentIssuer>
)
