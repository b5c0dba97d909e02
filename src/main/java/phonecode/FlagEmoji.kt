/*
 * Converts a two-letter country code into a pair of regional indicator characters by offsetting
 * each uppercased letter from 'A'. A code of any other length, or one with a non-letter such as
 * "u1", comes back unchanged.
 */
package phonecode

import java.util.Locale

fun String.toFlagEmoji(): String = buildFlagEmoji(this)
private fun buildFlagEmoji(countryCode: String): String {
    return if (countryCode.length != 2) {
        countryCode
    } else {

        val code = countryCode.uppercase(Locale.getDefault())
        // shift each letter from 'A' onto the regional indicator symbols
        val firstLetter = Character.codePointAt(code, 0) - 0x41 + Character.codePointAt("\uD83C\uDDE6", 0)
        val secondLetter = Character.codePointAt(code, 1) - 0x41 + Character.codePointAt("\uD83C\uDDE6", 0)
        if (!code[0].isLetter() || !code[1].isLetter()) {
            countryCode
        } else {
            String(Character.toChars(firstLetter)) + String(Character.toChars(secondLetter))
        }
    }
}
