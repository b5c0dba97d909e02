/*
 * Turns a country option into display text: the digits of its value become a dial code, so "44"
 * gives "+44" and no digits give "". Its name goes through toFlagEmoji, and a null name gives "".
 */
package phonecode

import app.fields.digitsOnly
import com.gardafen.members.sdk.data.FieldOption

class CountryOptionFormatter: CountryOptionPresenter {

    override fun toDialCode(countryData: FieldOption): String {
        val raw = countryData.value.digitsOnly()
        return if (raw.isBlank()) "" else "+$raw"
    }

    override fun toCountryName(countryData: FieldOption): String {
        val name = countryData.name?.toFlagEmoji() ?: ""
        return name
    }

}
