package app.ui

import com.gardafen.members.sdk.R

/** Card brand from the number's leading digits, and the Luhn check. */
object CardTypeDetector {
    enum class CardType { VISA, MASTERCARD, AMEX, DISCOVER, UNKNOWN }

    @JvmStatic
    fun detect(number: String): CardType {
        val d = number.filter(Char::isDigit)
        val two = d.take(2).toIntOrNull() ?: -1
        val four = d.take(4).toIntOrNull() ?: -1
        return when {
            d.startsWith("4") -> CardType.VISA
            two in 51..55 || four in 2221..2720 -> CardType.MASTERCARD
            two == 34 || two == 37 -> CardType.AMEX
            d.startsWith("6011") || d.startsWith("65") || (d.take(3).toIntOrNull() ?: -1) in 644..649 -> CardType.DISCOVER
            else -> CardType.UNKNOWN
        }
    }

    @JvmStatic
    fun isValidCardNumber(number: String): Boolean {
        val d = number.filter { !it.isWhitespace() }
        if (d.length !in 12..19 || !d.all(Char::isDigit)) return false
        val sum = d.reversed().mapIndexed { i, c -> (c - '0').let { if (i % 2 == 1) (it * 2).let { x -> if (x > 9) x - 9 else x } else it } }.sum()
        return sum % 10 == 0
    }

    @JvmStatic fun visaIconRes() = R.drawable.card_visa
    @JvmStatic fun mastercardIconRes() = R.drawable.card_mastercard
    @JvmStatic fun amexIconRes() = R.drawable.card_amex
    @JvmStatic fun discoverIconRes() = R.drawable.card_discover
}
