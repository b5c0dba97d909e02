/*
 * Holds a document property decoded by kotlinx.serialization, where every field falls back to its
 * default when absent.
 */
package com.ixsafen.api.client.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * JSON keys "use" and "back_required" map onto the renamed properties.
 */
@Serializable
data class DocumentProperty(
    @SerialName("use") val useCases: List<String> = emptyList(),
    @SerialName("back_required") val backRequired: Boolean = false,
    val versions: List<String> = emptyList()
)
