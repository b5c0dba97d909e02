/*
 * A document entry tied to one country, with a title, an optional subtitle and pages;
 * SupportedDocumentsRepository filters these by country.
 */
package com.ixsafen.android.sdk.capture.internal.ui.countryselection

import com.ixsafen.android.sdk.capture.document.DocumentPages
import com.ixsafen.android.sdk.capture.utils.CountryCode

data class GenericDocument(
    val countryCode: CountryCode,
    val documentTitle: String,
    val documentSubtitle: String?,
    val documentPages: DocumentPages,
)
