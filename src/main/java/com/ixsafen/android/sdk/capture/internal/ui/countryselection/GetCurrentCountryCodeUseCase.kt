/*
 * Maps the default locale's region to a CountryCode by enum name, or gives null when no entry
 * matches.
 */
package com.ixsafen.android.sdk.capture.internal.ui.countryselection

import com.ixsafen.android.sdk.capture.utils.CountryCode
import java.util.Locale

open class GetCurrentCountryCodeUseCase {
    open operator fun invoke(): CountryCode? =
        CountryCode.entries.firstOrNull { it.name == Locale.getDefault().country }
}
