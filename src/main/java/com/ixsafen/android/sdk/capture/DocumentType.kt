/*
 * Document kinds, each tied to a lowercase string id.
 */
package com.ixsafen.android.sdk.capture

enum class DocumentType(val id: String) {
    PASSPORT("passport"),
    DRIVING_LICENCE("driving_licence"),
    NATIONAL_IDENTITY_CARD("national_identity_card"),
    RESIDENCE_PERMIT("residence_permit"),
    VISA("visa"),
    WORK_PERMIT("work_permit"),
    GENERIC("generic"),
    UNKNOWN("unknown");

    companion object {
        /**
         * Matches the id exactly, including case, so an id such as "Passport" yields UNKNOWN
         * instead of throwing.
         */
        fun fromId(id: String): DocumentType = entries.firstOrNull { it.id == id } ?: UNKNOWN
    }
}
