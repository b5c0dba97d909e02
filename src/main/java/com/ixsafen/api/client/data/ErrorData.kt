package com.ixsafen.api.client.data

import kotlinx.serialization.Serializable

/**
 * Error data contains the error message
 * @property message: String, the message of the root error or a default value
 * if that is not set
 */
@Serializable
public data class ErrorData(val error: Error = Error()) {
    /**
     * Copied once at construction, so later changes to the mutable error.message are not reflected
     * here; as a body property it is also not part of equals, hashCode or copy.
     */
    public val message: String = error.message

    @Serializable
    public data class Error(
        var type: String = "Unexpected",
        var message: String = "Unexpected",
        var id: String = "Unexpected",
        val fields: Map<String, List<String>>? = null,
    ) {
        /**
         * Missing message and id fall back to "Unexpected", matching the primary defaults.
         */
        public constructor(type: String) : this(type, "Unexpected", "Unexpected")
        public constructor(
            type: String,
            message: String,
        ) : this(
            type,
            message,
            "Unexpected",
        )

        public constructor(
            type: String,
            message: String,
            id: String,
        ) : this(type, message, id, null)
    }

    /**
     * Argument order is message, type, id, unlike Error's type, message, id; swapping positional
     * arguments silently mislabels fields.
     */
    public constructor(
        message: String,
        type: String,
        id: String,
    ) : this(Error(type, message, id))
}
