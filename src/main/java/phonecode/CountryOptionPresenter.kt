/*
 * Turns a country option into its dial code or its name; PhoneCodeProvider is an alias for it.
 */
package phonecode

import com.gardafen.members.sdk.data.FieldOption

typealias PhoneCodeProvider = CountryOptionPresenter

interface CountryOptionPresenter {
    fun toDialCode(countryData: FieldOption): String
    fun toCountryName(countryData: FieldOption): String
}
