/*
 * A serializable flow result of document ids and an optional face id, empty by default.
 */
package com.ixsafen.android.sdk.capture.upload

import java.io.Serializable

data class Captures(val documentIds: List<String> = emptyList(), val faceId: String? = null) : Serializable
