/*
 * A serializable issuer record that maps the JSON keys display and alpha2 to its two fields.
 */
package com.ixsafen.api.client.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DocumentIssuer(
    @SerialName("display") val displayName: String,
    @SerialName("alpha2") val alpha2: String
)
