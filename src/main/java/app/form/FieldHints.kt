/*
 * Builds hint, placeholder and password-toggle text for form fields from the field's params flags
 * and its field data. getFormatHint and getPlaceholder each walk an ordered list of rules and
 * return the first match, or null when none applies. showPassword and hidePassword are a pair:
 * each swaps the EditText's transformation method, updates the toggle icon and rebuilds its spoken
 * description.
 */
package app.form

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.PasswordTransformationMethod
import android.text.style.ForegroundColorSpan
import android.widget.EditText
import android.widget.ImageView
import androidx.core.content.ContextCompat
import app.fields.localize
import app.fields.localizeOrEmpty
import app.ui.getFieldData
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.data.Field
import res.ColorIds
import res.DrawableIds

object FieldHints {

    fun getFormatHint(tdField: Field, context: Context): String? {
        // The hint color is transparent when SdkCore.loadDimensionSize() is true, otherwise the
        // hint color resource.
        val highContrastColor = if (SdkCore.loadDimensionSize()) {
            Color.TRANSPARENT
        } else {
            ContextCompat.getColor(context, ColorIds.hintText)
        }

        val fieldData = tdField.getFieldData()
        // A null fieldData gives a null helperText, and org.json optString gives an empty string
        // for a missing key, so both cases fall through to the params rules.
        val helperText = fieldData?.optString("helperText")

        return when {
            // Helper text wins over every params rule, so a date-of-birth field with helperText
            // shows the helper text and not the date format.
            !helperText.isNullOrEmpty() -> helperText

            tdField.params?.contains("TDFieldOptionDateOfBirth") == true -> {
                // The international flag swaps the order to day first; without it the hint is
                // month first.
                if (tdField.params?.contains("TDFieldOptionInternationalFormat") == true) {
                    "DD / MM / YYYY".localize()
                } else {
                    "MM / DD / YYYY".localize()
                }
            }

            // Only the domestic phone format gets a digit mask hint
            tdField.params?.contains("TDFieldOptionPhoneNumber") == true &&
                    tdField.params?.contains("TDFieldOptionPhoneInternationalFormat") != true -> {
                // The three span ranges cover the digit groups of the mask: indices 1 to 4 are the
                // three digits inside the parentheses, 6 to 9 the next three and 10 to 14 the last
                // four.
                SpannableStringBuilder("(000) 000-0000").apply {
                    setSpan(
                        ForegroundColorSpan(highContrastColor),
                        1, 4,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    setSpan(
                        ForegroundColorSpan(highContrastColor),
                        6, 9,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    setSpan(
                        ForegroundColorSpan(highContrastColor),
                        10, 14,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }.toString()
            }

            // Month is tested before year, so a field flagged with both gets "MM".
            tdField.params?.contains("TDFieldOptionMonth") == true ->
                "MM".localize()

            tdField.params?.contains("TDFieldOptionYear") == true ->
                "YYYY".localize()

            else -> null
        }
    }

    fun getPlaceholder(field: Field): String? {
        return when {
            // A whitespace-only placeholder such as " " is blank, so it skips this branch, but it
            // is not empty, so the two param branches also skip it and the result is null.
            !field.placeholder.isNullOrBlank() -> field.placeholder

            field.params?.contains("TDFieldOptionCreditCardExpDate") == true &&
                    field.placeholder.isNullOrEmpty() -> "MM/YY"

            field.params?.contains("TDFieldOptionPhoneNumber") == true &&
                    field.placeholder.isNullOrEmpty() -> "(         )           -            "

            else -> null
        }
    }

    fun showPassword(textInputView: EditText, closeButton: ImageView) {
        // The selection is read before the transformation changes and restored afterwards, so the
        // cursor and any highlighted range stay where the user left them.
        val selection = textInputView.selectionStart
        val selectionEnd = textInputView.selectionEnd
        val firstHalf = "Hide/Show password.".localizeOrEmpty()
        textInputView.transformationMethod = null
        val secondHalf = " Text currently visible.".localizeOrEmpty()
        closeButton.setImageResource(DrawableIds.passwordVisible)
        textInputView.setSelection(selection, selectionEnd)
        // The description joins the localized toggle label, the current-state sentence, a space
        // and the activation instruction.
        closeButton.contentDescription =
            "$firstHalf$secondHalf ${"Double tap to activate.".localizeOrEmpty()}"
    }

    fun hidePassword(textInputView: EditText, closeButton: ImageView) {
        val selection = textInputView.selectionStart
        val selectionEnd = textInputView.selectionEnd
        val firstHalf = "Show/Hide password.".localizeOrEmpty()
        // A new PasswordTransformationMethod masks the displayed characters; the underlying text
        // is unchanged.
        textInputView.transformationMethod = PasswordTransformationMethod()
        val secondHalf = " Text currently hidden.".localizeOrEmpty()
        closeButton.setImageResource(DrawableIds.passwordHidden)
        textInputView.setSelection(selection, selectionEnd)
        closeButton.contentDescription =
            "$firstHalf$secondHalf ${"Double tap to activate.".localizeOrEmpty()}"
    }
}
