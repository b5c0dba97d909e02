/*
 * Whether a document is captured as one page or as front and back.
 */
package com.ixsafen.android.sdk.capture.document

enum class DocumentPages { SINGLE_PAGE, FRONT_AND_BACK }
