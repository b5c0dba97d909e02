/*
 * Sets up a single-line text field from the options in the field's params: styling first, then
 * picker fields made unfocusable, the initial text reformatted and placed with the cursor at its
 * end, a weighted layout with padding, an input type chosen by option, and finally the disabled
 * state. Each step reads params directly, and params may be null, in which case no option applies.
 */
package app.validation

import android.text.InputType
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.LinearLayout
import app.fields.applyTypography
import app.form2.FieldStyle
import app.res.DimenIds
import app.screens2.BaseScreen
import com.gardafen.members.sdk.MainActivity2
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.views.FieldView2
import com.gardafen.members.sdk.views.FormFieldView
import java.util.Locale

class ValidatedEditText(
    mainAct: MainActivity2,
    page: BaseScreen?,
    container: FormFieldView,
    disabled: Boolean,
    private val tdField: Field
) : FieldView2(mainAct, page, container) {

    init {
        applyTypography(this, FieldStyle.regular)
        setTextColor(-15197927)
        setHintTextColor(-7236717)
        val params = tdField.params
        // Calendar and time picker fields get TYPE_NULL, no movement method and no focus, so the
        // user does not type into them.
        if (params?.contains("TDFieldOptionCalendarPicker") == true) {
            inputType = InputType.TYPE_NULL
            movementMethod = null
            super.setFocusable(false)
        } else if (params?.contains("TDFieldOptionTimePicker") == true) {
            inputType = InputType.TYPE_NULL
            movementMethod = null
            super.setFocusable(false)
        }

        setCursorVisible(false)
        isSingleLine = true
        setHintTextColor(-7236717)

        val text = when {
            // Capitalization is checked first, so a field with both options is only uppercased. A
            // 9-character zip such as "123456789" becomes "12345-6789"; any other length is left
            // as is.
            params?.contains("TDFieldOptionCapitalizeCharacters") == true ->
                tdField.text.uppercase(Locale.getDefault())
            params?.contains("TDFieldOptionZipCode") == true && tdField.text.length == 9 ->
                tdField.text.substring(0, 5) + "-" + tdField.text.substring(5)
            else ->
                tdField.text
        }

        if (text.isNotEmpty()) {
            setText(text)
        }

        // Puts the cursor after the last character, or at 0 when the text is empty.
        setSelection(if (TextUtils.isEmpty(text)) 0 else text.length)

        // The input type set here can be replaced by the option checks below, because those run
        // later and the last assignment wins.
        if (params?.contains("TDFieldOptionAutoCorrectNone") == true) {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        }

        // A width of 0 with weight 1 makes the field take the spare width of its LinearLayout
        // parent.
        layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT).apply {
            weight = 1f
        }
        val paddingPx = resources.getDimensionPixelSize(DimenIds.fieldHorizontalPadding)
        setPadding(paddingPx, 0, paddingPx, 0)

        // Only the first matching option applies, so params with both Email and Number get the
        // email type.
        when {
            params?.contains("TDFieldOptionDateOfBirth") == true ->
                inputType = InputType.TYPE_CLASS_NUMBER
            params?.contains("TDFieldOptionPassword") == true ->
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            params?.contains("TDFieldOptionEmail") == true ->
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            params?.contains("TDFieldOptionPhoneNumber") == true ->
                inputType = InputType.TYPE_CLASS_NUMBER
            params?.contains("TDFieldOptionZipCode") == true ->
                inputType = InputType.TYPE_CLASS_NUMBER
            params?.contains("TDFieldOptionMonth") == true ->
                inputType = InputType.TYPE_CLASS_NUMBER
            params?.contains("TDFieldOptionYear") == true ->
                inputType = InputType.TYPE_CLASS_NUMBER
            params?.contains("TDFieldOptionCreditCard") == true ->
                inputType = InputType.TYPE_CLASS_NUMBER
            params?.contains("TDFieldOptionCreditCardExpDate") == true ->
                inputType = InputType.TYPE_CLASS_NUMBER
            params?.contains("TDFieldOptionDecimalNumber") == true ->
                inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            params?.contains("TDFieldOptionNumber") == true ->
                inputType = InputType.TYPE_CLASS_NUMBER
            params?.contains("TDFieldOptionCapitalizeWords") == true ->
                inputType = InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_CLASS_TEXT
        }

        // Disabling only stops clicks and focus; the text and styling set above stay unchanged.
        if (disabled) {
            isClickable = false
            isFocusable = false
        }

        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
    }
}
