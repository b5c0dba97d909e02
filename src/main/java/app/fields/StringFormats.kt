package app.fields

import android.content.Context
import app.ui.CardTypeDetector.CardType
import app.ui.Logger2
import app.ui.getResourceId
import app.ui.SdkUtils
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.data.Field
import java.util.Calendar

/** True if the value is not null, not blank and doesn't contain "null" */
fun String?.isMeaningfulValue(): Boolean =
    this != null && this.isNotBlank() && !this.lowercase().contains("null")

/** Resolve a resource id by name only if the value looks meaningful */
fun String.getResourceIdOrNull(context: Context): Int? =
    if (isMeaningfulValue()) {
        context.getResourceId(this)
    } else {
        null
    }

/** Extract digits only */
fun String.digitsOnly(): String = replace(Regex("[^0-9]"), "")

/** Returns the digits if they form a month up to 12, "" if there are no digits, else null */
fun String.validMonth(): String? {
    val raw = digitsOnly()
    if (raw.isBlank())              return ""
    // Rejects three or more digits with a leading zero and any "00" start; "0" alone passes so the
    // user can go on to type "01".
    if (raw.startsWith("0") && raw.length > 2 || raw.startsWith("00"))  return null
    val month = raw.toIntOrNull() ?: return null
    // "0" passes here as a partial entry, while "13" or "123" fail.
    return if (month <= 12) raw else null
}

/**
 * Returns the initials of a full name in uppercase.
 *
 * @param numOfNames Number of name parts to use for initials (default is 2).
 */
fun String?.initialsUpper(numOfNames: Int = 2): String =
    this
        ?.takeIf { it.isNotEmpty() }
        ?.trim()
        ?.split(" ")
        ?.map { name ->
            // Only consider names that are meaningful (not blank or containing "null")
            if (name.isMeaningfulValue()) name.firstOrNull() ?: "" else ""
        }
        ?.take(numOfNames)
        ?.joinToString(separator = "")
        ?.uppercase()
        ?: ""

/** Digits only, cut to the first nine when there are more than ten */
fun String.truncateToNineDigits(): String {
    var digits = digitsOnly()
    // Ten digits are kept whole, but eleven or more drop to nine, e.g. "12345678901" gives
    // "123456789".
    if (digits.length > 10) {
        digits = digits.substring(0, 9)
    }
    return digits
}

/**
 * Returns the length of the input's digits as given by [truncateToNineDigits].
 */
fun String.digitCount(): Int = truncateToNineDigits().length

/** Expiry date formatting helper: builds "MM/YY" from the digits as the user types. */
fun String.formatExpiryDate(): String? {
    val digitsOnly = digitsOnly()
    if (digitsOnly.isBlank()) {
        return ""
    }
    val length = digitsOnly.length

    return when (length) {
        in 1..2 -> digitsOnly.validMonth()
        in 3..4 -> {
            // Typing "13" then a year fails here, returning null so the whole input is rejected.
            val monthPart = digitsOnly.substring(0, 2).validMonth() ?: return null
            // Leading zeros are lost by the int parse, e.g. "0105" gives "01/5".
            val yearPart = digitsOnly.substring(2, length).toIntOrNull()
            if (yearPart != null) {
                // A year of zero so far, as in "010" or "0100", shows just "01/" so the slash
                // appears before the real year digits.
                if (yearPart == 0) { "$monthPart/" } else { "$monthPart/$yearPart" }
            } else {
                "$monthPart/"
            }
        }
        else -> null
    }
}

/** Phone normalization */
fun String.formatPhone(tdField: Field): String? {
    val isInternational = tdField.params?.contains("TDFieldOptionPhoneInternationalFormat") == true
    val len = digitsOnly().length

    // Too many digits for the format
    if (len > 10 || isInternational && len > 8) return null

    // Always truncate first
    val trimmed = truncateToNineDigits()

    return if (isInternational) {
        // International format: groups separated by spaces
        if (len <= 2) return trimmed
        when {
            len <= 4 -> {
                val part1 = trimmed.substring(0, 2)
                val part2 = trimmed.substring(2)
                "$part1 $part2"
            }
            len <= 6 -> {
                val part1 = trimmed.substring(0, 2)
                val part2 = trimmed.substring(2, 4)
                val part3 = trimmed.substring(4)
                "$part1 $part2 $part3"
            }
            else -> {
                val part1 = trimmed.substring(0, 2)
                val part2 = trimmed.substring(2, 4)
                val part3 = trimmed.substring(4, 6)
                val part4 = trimmed.substring(6)
                "$part1 $part2 $part3 $part4"
            }
        }
    } else {
        // Default local format: (XXX) XXX-XXXX
        when {
            len == 0 -> ""
            // Partial local input keeps the opening bracket, e.g. "55" shows "(55".
            len < 4 -> "($trimmed"
            len < 7 -> {
                val part1 = trimmed.substring(0, 3)
                val part2 = trimmed.substring(3)
                "($part1) $part2"
            }
            else -> {
                val part1 = trimmed.substring(0, 3)
                val part2 = trimmed.substring(3, 6)
                // With 10 digits, "5551234567" gives "(555) 123-4567".
                val part3 = trimmed.substring(6)
                "($part1) $part2-$part3"
            }
        }
    }
}

/** Returns the string if it is empty or a positive number of up to four digits, else null */
fun String.validYear(): String? {
    return when {
        isEmpty() -> this
        this.toIntOrNull() != null -> when {
            // digitCount strips non-digits, so a sign doesn't count toward the four-digit limit.
            digitCount() > 4 -> null
            // Zero and negative years are rejected.
            this.toInt() > 0 -> this
            else -> null
        }
        else -> null
    }
}

/** Given a string return indexed string "XXXXX" or "XXXXX-XXXX" */
fun String.formatZip(): String? {
    val len = digitsOnly().length
    // Nine digits is the ZIP+4 maximum; "123456789" formats as "12345-6789".
    if (len > 9) return null

    val digits = digitsOnly()
    return when {
        len < 6 -> digits
        else -> {
            val part1 = digits.substring(0, 5)
            val part2 = digits.substring(5)
            "$part1-$part2"
        }
    }
}

/** Date input formatting helper.
 *  Inserts or removes "/" as the user types and returns null if the month, day or year is invalid. */
fun String.formatDateInput(start: Int, count: Int, tdField: Field): String? {
    var returnable = false
    // The inserted text is empty when the edit was a deletion.
    val sequence = substring(start, start + count)
    val sb = StringBuilder(this)
    if (sequence.isEmpty()) {
        val slash = substring(start)
        // When the edit removed text and a "/" remains at that position, the trailing character is
        // also deleted so the user doesn't have to backspace over the separator.
        if (slash == "/" && sb.isNotEmpty()) {
            sb.deleteCharAt(sb.length - 1)
        }
    } else if (sb.length == 2 || sb.length == 5) {
        // After two digits ("12") or "12/34" a separator is appended automatically.
        sb.append("/")
    }
    val split = sb.toString().split("/")

    // Used to reject years in the future
    val currentYear = Calendar.getInstance().get(Calendar.YEAR)

    var lastMonth: String? = null
    var isValidMonth: Boolean
    var lastDay: String? = null
    var isValidDay = true
    var lastYear: String? = null

    // The international format puts the day before the month
    if (split.isNotEmpty()) {
        if (tdField.params?.contains("TDFieldOptionInternationalFormat") == true) {
            lastDay = split[0].trim { it <= ' ' }
        } else {
            lastMonth = split[0].trim { it <= ' ' }
        }
    }
    if (split.size >= 2) {
        if (tdField.params?.contains("TDFieldOptionInternationalFormat") == true) {
            lastMonth = split[1].trim { it <= ' ' }
        } else {
            lastDay = split[1].trim { it <= ' ' }
        }
    }

    isValidMonth = if (lastMonth != null) if (lastMonth.length == 1) {
        // A single month digit may only be 0 or 1, since no month starts with 2 to 9.
        SdkUtils.parseIntOrDefault(lastMonth) <= 1
    } else lastMonth.length <= 2 && (lastMonth.length < 2 ||
            (SdkUtils.parseIntOrDefault(lastMonth) <= 12 && SdkUtils.parseIntOrDefault(lastMonth) >= 1)) else true

    if (lastDay != null && !lastDay.isEmpty()) {
        isValidDay = if (lastDay.length == 1) {
            // A single day digit may only be 0 to 3, since no day starts higher.
            SdkUtils.parseIntOrDefault(lastDay) <= 3
        } else lastDay.length <= 2 && (SdkUtils.parseIntOrDefault(lastDay) <= 31 && SdkUtils.parseIntOrDefault(lastDay) >= 1)
    }

    if (split.size >= 3) {
        lastYear = split[2].trim { it <= ' ' }
        if (lastYear.length > 0) {
            if (lastYear.length > 4) { return null }
            val inputYear = SdkUtils.parseIntOrDefault(lastYear)
            val compareYear = lastYear.length.let {
                // Only grab the first X digits from the year, because we'll be matching it
                // with the first X digits from our current year.
                currentYear.toString().substring(0, it)
            }
            // Years below 1, including "0" or "00", are rejected.
            if (inputYear > SdkUtils.parseIntOrDefault(compareYear) || inputYear < 1) {
                return null
            }
        }
    }

    if (isValidMonth && isValidDay) {
        returnable = true
    }

    // The returned text keeps any slash added above, so the caller can show it in place of what
    // was typed.
    var output: String? = sb.toString()

    if (!returnable) {
        output = null
    }

    return output
}

/**
 * Formats the raw input string into a card number representation
 * suitable for display, based on the selected [CardType]. Adds spaces
 * between digits according to the card's format.
 *
 * @param cardType The detected or selected [CardType].
 * @return The formatted and potentially truncated card number string.
 */
fun String.formatCardNumber(cardType: CardType): String {
    // Remove any existing spaces to reformat cleanly
    val digits = this.replace(" ", "")
    val digitsCount = digits.length
    var result = this

    // Handle the specific formatting rule for AMEX
    if (cardType == CardType.AMEX) {
        if (digitsCount > 10) {
            // AMEX groups 4-6-5, e.g. 15 digits give "3782 822463 10005".
            result = digits.substring(0, 4) + " " + digits.substring(4, 10) + " " + digits.substring(10)
        } else if (digitsCount > 4) {
            result = digits.substring(0, 4) + " " + digits.substring(4)
        }

        // Enforce 15-digit max length (4 + 6 + 5)
        if (result.length > 17) result = result.substring(0, 17)

    } else if (cardType == CardType.UNKNOWN) {
        // If unknown, return the digits without spaces
        return digits

    } else {
        // Handle the default 4-4-4-4 formatting for all other known cards
        if (digitsCount > 12) {
            result = digits.substring(0, 4) + " " + digits.substring(4, 8) + " " +
                    digits.substring(8, 12) + " " + digits.substring(12)
        } else if (digitsCount > 8) {
            result = digits.substring(0, 4) + " " + digits.substring(4, 8) + " " +
                    digits.substring(8)
        } else if (digitsCount > 4) {
            result = digits.substring(0, 4) + " " + digits.substring(4)
        }

        // Enforce 16-digit max length (4+4+4+4)
        if (result.length > 19) result = result.substring(0, 19)
    }

    return result
}

/** Localizes this key, or returns null if no activity helper is available */
fun String.localizedOrNull(vararg params: Any?): String? {
    val activityHelper = SdkCore.config
    if (activityHelper == null) {
        Logger2.logWarning(this, "String [$this] can't be localized as SdkCore.config is null")
        return null
    }
    return activityHelper.localize(this, *params)
}

/** Localizes this key, falling back to formatting the key itself with the params */
fun String.localized(vararg params: Any?): String {
    // Without a localizer the key itself is used as the format string, so it must stay valid for
    // String.format with these params.
    return localizedOrNull(*params) ?: String.format(this, *params)
}

/** Localizes this key, or returns "" if it can't be localized */
fun String.localizedOrEmpty(vararg params: Any?): String {
    return localizedOrNull(*params) ?: ""
}

fun String.localize(vararg params: Any?): String = localized(*params)

fun String.localizeOrFormat(vararg params: Any?): String = localized(*params)

fun String.localizeOrEmpty(vararg params: Any?): String = localizedOrEmpty(*params)

/** Replaces the localized "MM/DD/YYYY" placeholder with its spaced-out localized form */
fun String.withSpacedDatePlaceholder(): String {
    // If either placeholder can't be localized the string is returned unchanged.
    val placeholder = "MM/DD/YYYY".localizedOrNull() ?: return this
    val spacedPlaceholder = "M M / D D / Y Y Y Y".localizedOrNull() ?: return this
    return if (contains(placeholder)) replace(placeholder, spacedPlaceholder) else this
}

object StringFormats {
    @JvmStatic fun localize(key: String, vararg params: Any?): String = key.localized(*params)
    @JvmStatic fun localizeOrFormat(key: String, vararg params: Any?): String = key.localized(*params)
    @JvmStatic fun localizeOrEmpty(key: String, vararg params: Any?): String = key.localizedOrEmpty(*params)
    @JvmStatic fun localizeDatePattern(text: String): String = text.withSpacedDatePlaceholder()
    @JvmStatic fun getResourceIdOrNull(name: String, context: Context): Int? = name.getResourceIdOrNull(context)
    @JvmStatic fun validMonth(text: String): String? = text.validMonth()
    @JvmStatic fun validYear(text: String): String? = text.validYear()
    @JvmStatic fun formatZip(text: String): String? = text.formatZip()
    @JvmStatic fun formatExpiryDate(text: String): String? = text.formatExpiryDate()
    @JvmStatic fun formatPhone(text: String, tdField: Field): String? = text.formatPhone(tdField)
    @JvmStatic fun formatDateInput(text: String, start: Int, count: Int, tdField: Field): String? = text.formatDateInput(start, count, tdField)
    @JvmStatic fun formatCardNumber(text: String, cardType: CardType): String = text.formatCardNumber(cardType)
}
