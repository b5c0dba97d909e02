/*
 * Formats a phone field as the user types, using the country option set through setCountryOption.
 * Choosing an option rebuilds the AsYouTypeFormatter and the digit cap. After that, each text
 * change where canFormat holds normalizes the text to '+' and capped digits, runs it through the
 * formatter and writes the result back into the same Editable.
 */
package phonecode

import android.text.Editable
import app.fields.digitsOnly
import app.fields.expectedLength
import com.google.i18n.phonenumbers.AsYouTypeFormatter
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.gardafen.members.sdk.data.FieldOption

class PhoneNumberFormatter(
    private val phoneCodeProvider: PhoneCodeProvider,
    private val phoneNumberUtil: PhoneNumberUtil,
): CountryChangeListener {
    override var selectedOption: FieldOption? = null
        private set
    private var formatter: AsYouTypeFormatter? = null
    private var formatting = false
    /**
     * Int.MAX_VALUE means no known length, which keeps canFormat false and turns live formatting
     * off.
     */
    private var maxLength = Int.MAX_VALUE


    private fun updateFormatter(option: FieldOption?) {
        val regionCode = option?.let { phoneCodeProvider.toDialCode(it) }
        formatter =  regionCode?.let { phoneNumberUtil.getAsYouTypeFormatter(it) }
        val tippyCode = option?.name ?: ""
        maxLength = phoneNumberUtil.expectedLength(tippyCode) ?: Int.MAX_VALUE
    }

    fun canFormat(): Boolean {
        return selectedOption != null && formatter != null && maxLength != Int.MAX_VALUE
    }

    override fun afterTextChanged(s: Editable?) {
        // The formatting flag stops the replace in applyFormat from formatting the text again,
        // because that replace fires the text watchers a second time.
        if ( s != null && !formatting && canFormat()) {
            formatting = true
            applyFormat(s)
            formatting = false
        }
    }

    fun formatDigits(unformattedNormalizedPhone: String ): String {

        val formatter = formatter ?: return unformattedNormalizedPhone
        var formattedNumber = ""
        // Clearing first makes each call format the whole string from scratch. The result is
        // whatever the last inputDigit returned, so empty input yields "".
        formatter.clear()
        for (i in unformattedNormalizedPhone.indices) {
            val allDigits = unformattedNormalizedPhone[i]
            formattedNumber = formatter.inputDigit(allDigits)
        }

        return formattedNumber

    }

    override fun setCountryOption(option: FieldOption?) {
        selectedOption = option
        updateFormatter(option)
    }


    fun applyFormat(inputText: Editable) {
        val final = normalizeNumber(inputText.toString())
        val newFinal = formatDigits(final)
        inputText.replace(0, inputText.length, newFinal)

    }

    fun ensureCountryPrefix(inputText: String): String {
        return selectedOption?.let {
            val prefix = phoneCodeProvider.toDialCode(it)
            if (!inputText.startsWith(prefix)) prefix else inputText
        } ?: inputText
    }

    fun normalizeNumber(inputText: String): String {
        val withPrefix = ensureCountryPrefix(inputText)
        // For example, with maxLength 10 a 13-digit string is cut to its first 10 digits, giving
        // '+' plus those 10.
        val digits = withPrefix.digitsOnly().take(maxLength)
        return "+$digits"
    }


}
