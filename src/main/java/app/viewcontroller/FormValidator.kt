/*
 * Checks the current screen's form fields and returns those that fail validation. getInvalidFields
 * flattens nested fields and keeps one field per groupName, preferring a valid member of a group
 * over an invalid one. It then drops fields whose views cannot report errors and combines each
 * view's own validity with name-based checks for passwords and card expiry. As a side effect,
 * views that fail are given an error message and shown in error state, and views that pass have
 * their error state cleared. Fields, views and the request are read from VcDataProvider each time.
 */
package app.viewcontroller

import android.view.View
import app.fields.getBooleanTag
import app.fields.localize
import app.json.fromJsonOrNull
import app.ui.FieldErrorDisplay
import app.ui.ErrorDisplay as IErrorHandler
import app.ui.SdkUtils
import app.ui.collectNestedFields
import com.gardafen.members.sdk.api.RequestParams
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.views.FormFieldView as FormTextFieldContainer
import org.json.JSONObject
import java.util.Calendar

class FormValidator(private val vcDataProvider: VcDataProvider) {
    private val viewsByName: LinkedHashMap<String, View> get() = vcDataProvider.getViewsByName()
    private val screen get() = vcDataProvider.getScreen()
    private val request: RequestParams? get() = vcDataProvider.getRequest()

    /**
     * Flags only an expiry in the current year with a month already passed; other years are left
     * to the year check. Calendar.MONTH counts from zero, hence the +1. For example, in June
     * (month 6), month 5 of the current year is expired, while month 6 is not.
     */
    private fun checkCardExpiredMonth(field: Field, yearField: View?): String? {
        val view = (field.view as? FormTextFieldContainer) ?: return null
        val yearView = (yearField as? FormTextFieldContainer) ?: return null
        val month = Calendar.getInstance()[Calendar.MONTH] + 1
        val year = Calendar.getInstance()[Calendar.YEAR]
        val expMonth = SdkUtils.parseIntOrDefault(view.getFieldValue()?.toString())
        val expYear = SdkUtils.parseIntOrDefault(yearView.getFieldValue()?.toString())
        return if (expYear == year && expMonth < month) localize("Your credit card is expired.") else null
    }

    /**
     * Accepts the current year up to ten years ahead. If the current year is Y, then Y-1 is
     * expired, Y+11 is invalid, and any year from Y to Y+10 passes.
     */
    private fun checkCardExpirationYear(field: Field): String? {
        val view = (field.view as? FormTextFieldContainer) ?: return null
        val calendar = Calendar.getInstance()
        val currentYear = calendar[Calendar.YEAR]
        var errorMessage: String? = null
        val year = SdkUtils.parseIntOrDefault(view.getFieldValue()?.toString())
        if (year < currentYear) {
            errorMessage = localize("Your credit card is expired.")
        } else if (year > currentYear + 10) {
            errorMessage = localize("Expiration year is invalid.")
        }
        return errorMessage
    }

    /**
     * Compares this field's text with that of the field named "password". If neither view is a
     * text container, both texts are null and the check passes.
     */
    private fun checkPasswordConfirmation(field: Field): String? {
        val passwordView = Field.getFieldByName(screen.fields, "password")?.view
        val password = (passwordView as? FormTextFieldContainer)?.text
        val passwordConf = (field.view as? FormTextFieldContainer)?.text
        return if (password != passwordConf) localize("Password Confirmation does not match Password.") else null
    }

    /**
     * The check runs only on screens that have a password confirmation view. The username comes
     * from the "username" view if one exists, otherwise from the request params, and any failure
     * while reading those params counts as no username.
     */
    private fun checkPasswordNotUsername(field: Field): String? {
        if (!viewsByName.containsKey("password_confirmation")) return null
        
        val password = (field.view as? FormTextFieldContainer)?.text
        
        val username = if (viewsByName.containsKey("username")) {
            (viewsByName["username"] as? FormTextFieldContainer)?.text
        } else {
            try {
                val r = request
                if (r?.params?.containsKey("username") == true) {
                    r.params["username"] as? String
                } else {
                    null
                }
            } catch (e: Exception) {
                null
            }
        }

        // The containment check is case-sensitive: with username "bob", the password "bob123"
        // fails but "Bob123" passes.
        return if (!username.isNullOrEmpty() && !password.isNullOrEmpty() && password.contains(username)) {
            localize("Password cannot contain the word your username")
        } else {
            null
        }
    }

    fun getInvalidFields(): List<Field> {
        val currentFields = ArrayList<Field>()

        // One field per group; a field whose view is valid replaces an invalid one
        val groupedField = mutableMapOf<String, Field>()
        for (field in screen.fields.flatMap { it.collectNestedFields() }) {
            val view = field.view
            
            val groupNameRaw = SdkUtils.getFieldDataValue(field, "groupName")
            // groupName may arrive as a JSON value or as a plain string; either form is turned
            // into a String key.
            val groupName = when (groupNameRaw) {
                is JSONObject -> groupNameRaw.fromJsonOrNull<String>()
                else -> null
            } ?: groupNameRaw as? String

            if (!groupName.isNullOrEmpty()) {
                val sameField = groupedField[groupName]
                val validationFields = sameField?.view as? IErrorHandler
                // A stored field is replaced only when it is invalid and the new one is valid.
                // Once a valid member is stored, later members of the group never replace it.
                val hasValidField = validationFields != null && !validationFields.isValid() && view is IErrorHandler && view.isValid()
                if (sameField == null || hasValidField) {
                    groupedField[groupName] = field
                }
            } else {
                // Ungrouped fields are keyed by name, so a later field with the same name replaces
                // an earlier one.
                groupedField[field.name] = field
            }
        }
        
        val fieldsWithValidation = mutableMapOf<String, Field>()
        for ((name, field) in groupedField) {
            if (field.view is IErrorHandler) {
                fieldsWithValidation[name] = field
            }
        }

        for ((_, field) in fieldsWithValidation) {
            val validationView = field.view as IErrorHandler
            val view = field.view

            // Tagged views skip the custom checks and error display; they are collected only when
            // invalid.
            if (view.getBooleanTag()) {
                if (!validationView.isValid()) currentFields.add(field)
                continue
            }

            // Only FieldErrorDisplay views are checked here; other error-reporting views are
            // neither marked nor returned.
            when (validationView) {
                is FieldErrorDisplay -> {
                    // A custom message takes precedence over the view's own message.
                    var errorMessage = when (field.name) {
                        "password_confirmation" -> checkPasswordConfirmation(field)
                        "password" -> checkPasswordNotUsername(field)
                        "exp_month", "billing.exp_month" -> checkCardExpiredMonth(field, viewsByName[field.name.replace("month", "year")])
                        "cc_info.exp_month" -> checkCardExpiredMonth(field, viewsByName["cc_info.exp_year"])
                        "exp_year", "billing.exp_year" -> checkCardExpirationYear(field)
                        "cc_info.exp_year" -> checkCardExpirationYear(field)
                        else -> null
                    }
                    // A view that fails its own checks (e.g. an empty field) with no custom error
                    // reports its own message.
                    if (!validationView.isValid() && errorMessage.isNullOrEmpty()) {
                        errorMessage = validationView.fieldErrorMessage
                    }

                    // The error state is cleared only when the view is valid and no custom check
                    // produced a message.
                    if (validationView.isValid() && errorMessage.isNullOrEmpty()) {
                        validationView.setErrorStatus(false)
                    } else {
                        validationView.setErrorMessage(errorMessage)
                        validationView.setErrorStatus(true)

                        currentFields.add(field)
                    }
                }
            }
        }
        return currentFields
    }

    companion object
}
