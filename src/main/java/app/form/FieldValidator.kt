/*
 * Validates form field views by checking each option flag in the field's params against the view's
 * text. isValid runs every flagged check and ANDs the results. getValidationError returns a
 * message for only the first matching flag, in its own priority order. checkDateRange is shared:
 * it returns a pass flag and an optional message, read separately by isDateRangeValid and
 * getDateRangeError, so the date is parsed again on each call. Phone, async and text-area checks
 * also depend on the type of the view's form container.
 */
package app.form

import android.text.TextUtils
import android.util.Patterns
import app.fields.getNumberLength
import app.fields.isValidLength
import app.fields.localizeOrFormat
import app.fields.validateRegex
import app.ui.CardTypeDetector
import app.ui.countOccurrences
import app.ui.getDateFormat
import app.ui.getMaxLength
import app.ui.getMinLength
import app.ui.logInfo
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.views.FormFieldView
import com.gardafen.members.sdk.views.form.text.field.container.FormFieldView as AsyncValidationFieldContainer
import com.gardafen.members.sdk.views.form.text.field.container.CountryFieldContainer
import com.gardafen.members.sdk.views.form.text.field.container.LengthLimitedFieldContainer
import org.joda.time.Days
import org.joda.time.IllegalFieldValueException
import org.joda.time.LocalDate
import org.joda.time.Years
import org.joda.time.format.DateTimeFormat
import org.json.JSONObject
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Returns null as soon as isFieldValid() is true. Otherwise it picks one message source in this
 * order: regex, async, date-of-birth year, date range, phone. A field flagged for both regex and
 * phone reports only the regex message, even if that message is null.
 */
fun FormFieldView.getValidationError(): String? {
    // Early return if the field reports itself valid
    if (isFieldValid()) return null

    // Regex validation
    if (field?.params?.contains("TDFieldOptionRegexValidation") == true) {
        return validateRegex(field, text).second
    }

    // Async validation
    if (field?.params?.contains("TDFieldOptionAsyncValidation") == true) {
        // Any container other than the async container yields null, with no message.
        return (formContainer as? AsyncValidationFieldContainer)?.getAsyncValidationError()
    }

    // Date of birth missing year error
    val fieldValue = fieldValue as? String
    if (field?.params?.contains("TDFieldOptionDateOfBirth") == true) {
        // The year check runs only when the value has exactly two slashes. For example, "04/12/"
        // gives an empty year and "Year is missing", and "04/12/95" gives "95", which fails the
        // length test. A four-digit year falls through to the later checks.
        if (countOccurrences(fieldValue ?: "", "/") == 2) {
            val year = fieldValue?.substring(fieldValue.lastIndexOf("/") + 1)
            if (year.isNullOrEmpty()) {
                return SdkCore.config.localize("Year is missing")
            } else {
                // This trim drops every character at or below the space character, including
                // control characters, before the length is counted.
                val trimmedYear = year.trim { it <= ' ' }
                if (trimmedYear.length != 4) {
                    return SdkCore.config.localize("Year must have 4 digits")
                }
            }
        }
    }

    // Date range validation
    if (field?.params?.contains("TDFieldOptionDateRangeValidation") == true) {
        return getDateRangeError(this)
    }

    // Phone number format validation
    if (field?.params?.contains("TDFieldOptionPhoneNumber") == true) {
        return getPhoneFormatError(this)
    }

    // An invalid field whose flags match none of the rules above gets no message.
    return null
}

/**
 * Locked and view-only fields always pass, and so does a disabled view. Otherwise every flagged
 * check is ANDed together, and the country-phone result, when flagged, replaces the combined
 * value.
 */
fun FormFieldView.isValid(): Boolean {
    // Check if the field is locked
    if (field?.params?.contains("TDFieldOptionLocked") == true) return true

    // Check if the field is view-only
    if (field?.params?.contains("TDFieldOptionViewOnly") == true) return true

    if (isEnabled) {

        // Empty text passes here only with bypassIsValid; without it, empty text fails at the end
        // whatever the flags.
        if (bypassIsValid && this.text == "") {
            return true
        }

        // Because && short-circuits, once one check fails the later check functions are not called
        // at all, including the logging in isPhoneValid.
        var valid = true
        var isCountryPhoneValid = false

        // Validate credit card
        if (field?.params?.contains("TDFieldOptionCreditCard") == true) {
            valid = valid && CardTypeDetector.isValidCardNumber(text)
        }

        // Validate year
        if (field?.params?.contains("TDFieldOptionYear") == true) {
            valid = valid && isYearValid(this)
        }

        // Validate month
        if (field?.params?.contains("TDFieldOptionMonth") == true) {
            valid = valid && isMonthValid(this)
        }

        // Validate email
        if (field?.params?.contains("TDFieldOptionEmail") == true) {
            valid = valid && isEmailValid(this)
        }

        // Validate ZIP code
        if (field?.params?.contains("TDFieldOptionZipCode") == true) {
            valid = valid && isZipValid(this)
        }

        // Validate date of birth
        if (field?.params?.contains("TDFieldOptionDateOfBirth") == true) {
            valid = valid && isDateOfBirthValid(this)
        }

        // Validate phone number
        if (field?.params?.contains("TDFieldOptionPhoneNumber") == true) {
            valid = valid && isPhoneValid(this)
        }

        // Validate text area length
        if (field?.params?.contains("TDFieldOptionTextArea") == true) {
            valid = valid && isTextAreaLengthValid(this)
        }

        // Validate credit card expiration date
        if (field?.params?.contains("TDFieldOptionCreditCardExpDate") == true) {
            valid = valid && isCardExpiryValid(this)
        }

        // Validate async validation
        if (field?.params?.contains("TDFieldOptionAsyncValidation") == true) {
            valid = valid && isAsyncValid(this)
        }

        // Validate regex pattern
        if (field?.params?.contains("TDFieldOptionRegexValidation") == true) {
            valid = valid && validateRegex(field, text).first
        }

        // Validate date range
        if (field?.params?.contains("TDFieldOptionDateRangeValidation") == true) {
            valid = valid && isDateRangeValid(this)
        }

        // Validate character count
        if (field?.params?.contains("TDFieldOptionShowCharacterCounter") == true) {
            valid = valid && isCharCountValid(this)
        }

        // Validate country phone number if missing
        if (field?.params?.contains("TDFieldOptionCountryPhoneNumber") == true) {
            // The country-phone result includes every earlier check through valid, and it becomes
            // the return value for such fields.
            isCountryPhoneValid = valid && isCountryPhoneMissing(this)
        }

        // Return valid response
        if (text.isEmpty()) return false
        return if (field?.params?.contains("TDFieldOptionCountryPhoneNumber") == true) {
            isCountryPhoneValid
        } else {
            valid
        }

    } else {
        return true
    }
}

/**
 * Passes when bypassIsValid is set and fieldValue is null, or when fieldValue is non-null and the
 * text parses with a valid length for the selected country.
 */
private fun isCountryPhoneMissing(formFieldView: FormFieldView): Boolean {
    val isValidPhone = formFieldView.bypassIsValid && formFieldView.fieldValue == null
    val isValidCountryPhoneMissing =
        (formFieldView.fieldValue != null && isPhoneNumberValid(formFieldView, formFieldView.text))
    return isValidPhone || isValidCountryPhoneMissing
}

/**
 * Only a CountryFieldContainer with a selected country can pass. The country's name is passed as
 * the region to PhoneNumberUtil.parse, and any exception from parsing or checking gives false.
 */
private fun isPhoneNumberValid(formFieldView: FormFieldView, text: String): Boolean {
    try {
        val container = formFieldView.formContainer
        val isoCode = when (container) {
            is CountryFieldContainer -> container.selectedCountry?.name
            else -> return false
        } ?: return false

        val phoneUtil = PhoneNumberUtil.getInstance()
        val phoneNumber = phoneUtil.parse(text, isoCode)
        return phoneUtil.isValidLength(phoneNumber.getNumberLength(), isoCode)
    } catch (e: Exception) {
        // Numbers that cannot be parsed count as invalid
    }
    return false
}

private fun isAsyncValid(formFieldView: FormFieldView): Boolean {
    // Returns true when the async container reports no error. Any other container counts as valid,
    // matching getValidationError, which also gives no async message for it.
    val isError = when (val container = formFieldView.formContainer) {
        is AsyncValidationFieldContainer -> {
            container.getAsyncValidationError() == null
        }
        else -> true
    }
    return isError
}

private fun checkDateRange(formFieldView: FormFieldView): Pair<Boolean, String?> {
    // The rules come from the date_range_validation object inside the field's field_data JSON.
    // When either object is absent, the config is null and only parsing can fail.
    val dateRangeConfig = formFieldView.field
        .data
        .get("field_data")
        ?.let { it as? JSONObject }
        ?.optJSONObject("date_range_validation")

    val dateTime: LocalDate
    val currentDate: LocalDate
    val years: Int
    try {
        val fieldValue = formFieldView.text
        val format = DateTimeFormat.forPattern(formFieldView.field.getDateFormat())
        dateTime = format.parseDateTime(fieldValue).toLocalDate()
        currentDate = LocalDate.now()
        // Joda counts whole years only, and the count is negative when the parsed date is after
        // today.
        years = Years.yearsBetween(dateTime, currentDate).years
    } catch (e: Exception) {
        // A parse failure yields the configured invalid_date_error only when that key exists and
        // the exception is an IllegalFieldValueException whose upper bound is between 28 and 30.
        // Every other failure gives false with no message.
        if (dateRangeConfig != null && dateRangeConfig.has("invalid_date_error")) {
            if (e is IllegalFieldValueException) {
                val upperBound = e.upperBound.toInt()
                if (upperBound in 28..30) {
                    return Pair(
                        false,
                        dateRangeConfig.optString("invalid_date_error")
                    )
                }
            }
        }
        return Pair(false, null)
    }
    // Whole years are multiplied by 365 before the bounds are compared; for example, 20 full years
    // gives 7300.
    val age = (years * 365)

    if (dateRangeConfig != null) {
        when {
            // The lower bound is exclusive of failure at equality, while the upper bound fails at
            // equality: age equal to upper is rejected.
            dateRangeConfig.has("lower") && age < dateRangeConfig.optInt("lower") -> {
                return Pair(false, dateRangeConfig.optString("lower_error"))
            }

            dateRangeConfig.has("upper") && age >= dateRangeConfig.optInt("upper") -> {
                return Pair(false, dateRangeConfig.optString("upper_error"))
            }
        }
        // The past-date test runs only when a config exists and the bounds passed. A parsed date
        // after today fails, with future_date_error if configured.
        if (formFieldView.field?.params?.contains("TDFieldOptionPastDate") == true) {
            if (Days.daysBetween(dateTime, currentDate).isLessThan(Days.ZERO)) {
                return if (dateRangeConfig.has("future_date_error")) {
                    Pair(false, dateRangeConfig.optString("future_date_error"))
                } else {
                    Pair(false, null)
                }
            }
        }
    }

    // Without a config, any date that parses passes.
    return Pair(true, null)
}

private fun isDateRangeValid(formFieldView: FormFieldView): Boolean {
    return checkDateRange(formFieldView).first
}

private fun getDateRangeError(formFieldView: FormFieldView): String? {
    return checkDateRange(formFieldView).second
}

private fun isCharCountValid(formFieldView: FormFieldView): Boolean {
    // Missing limits default to 0 and Int.MAX_VALUE, so with neither limit set any length passes,
    // including zero.
    val maxCharCount = getMaxLength(formFieldView.field) ?: Int.MAX_VALUE
    val minCharCount = getMinLength(formFieldView.field) ?: 0
    return minCharCount <= formFieldView.text.length && formFieldView.text.length <= maxCharCount
}

private fun isCardExpiryValid(formFieldView: FormFieldView): Boolean {
    // The regex guarantees two digits for month 01 to 12, a slash and two year digits, so the
    // substring parses below cannot fail for matching text.
    if (!formFieldView.text.matches("(?:0[1-9]|1[0-2])/[0-9]{2}".toRegex())) {
        return false
    }

    val enteredMonthInt = formFieldView.text.substring(0, 2).toIntOrNull() ?: return false
    val enteredYearInt = formFieldView.text.substring(3, 5).toIntOrNull() ?: return false

    val expiryDate = LocalDate.now()
    // Only the last two digits of the current year are compared against the entered year.
    val expiryYear = expiryDate.year.toString().takeLast(2).toInt()
    val expiryMonth = expiryDate.monthOfYear

    // In the current two-digit year, the entered month must be the current month or later; any
    // later two-digit year passes.
    return if (enteredYearInt == expiryYear) {
        enteredMonthInt >= expiryMonth
    } else {
        enteredYearInt > expiryYear && enteredMonthInt <= 12
    }
}

private fun isDateOfBirthValid(formFieldView: FormFieldView): Boolean {
    // The international format is day, month, year, otherwise month, day, year. Each separator may
    // be a dash, space, slash or dot independently, and the year must start with 19 or 20, so
    // "12/31-1999" passes the month-first form.
    val regex = if (formFieldView.field?.params?.contains("TDFieldOptionInternationalFormat") == true)
        "^(0[1-9]|[12][0-9]|3[01])[- \\/.](0[1-9]|1[012])[- \\/.](19|20)\\d\\d$"
    else
        "^(0[1-9]|1[012])[- \\/.](0[1-9]|[12][0-9]|3[01])[- \\/.](19|20)\\d\\d$"

    val matcher = Pattern.compile(regex).matcher(formFieldView.text)
    return matcher.matches()
}

private fun isEmailValid(formFieldView: FormFieldView): Boolean {
    // Empty text fails, and anything else must fully match Android's EMAIL_ADDRESS pattern.
    return !TextUtils.isEmpty(formFieldView.text) && Patterns.EMAIL_ADDRESS.matcher(formFieldView.text).matches()
}

private fun isMonthValid(formFieldView: FormFieldView): Boolean {
    // Exactly two digits are required, so "1" fails while "01" passes.
    val monthRegex = "^(01|02|03|04|05|06|07|08|09|10|11|12)$"
    val monthMatcher = Pattern.compile(monthRegex).matcher(formFieldView.text)
    return monthMatcher.matches()
}

private fun isPhoneValid(formFieldView: FormFieldView): Boolean {
    val matcher: Matcher

    val data = formFieldView.field.data.get("field_data")

    // A non-empty phonePattern in field_data replaces the default. The default requires "(123)
    // 456-7890" style text with a nonzero first digit and one whitespace after the parenthesis, so
    // "(012) 456-7890" fails.
    val phoneFormat = if (data != null && data is JSONObject) {
        data.optString("phonePattern").let {
            if (it.isNotEmpty()) it else "^\\([1-9][0-9]{2}\\)\\s[0-9]{3}-[0-9]{4}$"
        }
    } else {
        "^\\([1-9][0-9]{2}\\)\\s[0-9]{3}-[0-9]{4}$"
    }

    logInfo(formFieldView, "Phone pattern$phoneFormat")
    matcher = Pattern.compile(phoneFormat).matcher(formFieldView.text)

    return matcher.matches()
}

private fun isTextAreaLengthValid(formFieldView: FormFieldView): Boolean {
    val container = formFieldView.formContainer
    // Only a LengthLimitedFieldContainer can pass. A missing minimum counts as 0, and a missing
    // maximum leaves only the minimum, with both bounds inclusive.
    return when (container) {
        is LengthLimitedFieldContainer -> {
            val min = container.minLen ?: 0
            val max = container.maxLen
            val textLength = formFieldView.text.length

            max?.let {
                textLength in min..it.toInt()
            } ?: (textLength >= min)
        }
        else -> false
    }
}

private fun isYearValid(formFieldView: FormFieldView): Boolean {
    // Exactly four digits starting with 2 are required, so "2999" passes and "1999" fails.
    val yearRegex = "^2[0-9]{3}$"
    val yearMatcher = Pattern.compile(yearRegex).matcher(formFieldView.text)
    return yearMatcher.matches()
}

private fun isZipValid(formFieldView: FormFieldView): Boolean {
    // Either five digits such as "12345" or five plus four digits such as "12345-6789" is
    // accepted.
    val zipRegex = "^\\d{5}$|^\\d{5}-\\d{4}$"
    return Pattern.compile(zipRegex).matcher(formFieldView.text)
        .matches()
}

private fun getPhoneFormatError(formFieldView: FormFieldView): String {
    // The message is built from the flag alone and does not look at the text or any configured
    // phonePattern; the international flag selects the spaced pair pattern.
    val phoneFormat = when {
        formFieldView.field?.params?.contains("TDFieldOptionPhoneInternationalFormat") == true -> "00 00 00 00"
        else -> "(000) 000-0000"
    }
    return "Expected format %s.".localizeOrFormat(phoneFormat)
}
