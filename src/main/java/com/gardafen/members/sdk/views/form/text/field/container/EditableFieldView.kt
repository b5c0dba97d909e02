/*
 * Base for editable form fields that reformats typed text according to the field's option flags,
 * shows or hides a clear button, runs validation and tracks focus status. A single TextWatcher is
 * built at construction. On each change it runs the first matching formatter, and any null result
 * sets the text back to what it was before the edit. It then updates the close button and triggers
 * async validation. Subclasses supply the EditText and surrounding views through the abstract
 * accessors. They pass the EditText to setUpTextInputListeners so that touch and focus update
 * status.
 */
package com.gardafen.members.sdk.views.form.text.field.container

import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import app.fields.formatDateInput
import app.fields.formatExpiryDate
import app.fields.formatPhone
import app.fields.formatZip
import app.fields.validMonth
import app.fields.validYear
import app.form.FieldHints
import app.form.FieldIconFactory
import app.screens2.BaseScreen
import com.gardafen.members.sdk.MainActivity2
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.data.Field

abstract class EditableFieldView(tdField: Field, mainAct: MainActivity2, screen: BaseScreen?) :
    FormFieldView(tdField, mainAct, screen), CloseableTextFieldContainer {

    /**
     * The watcher is not attached to any view here; it only runs once code adds it to an EditText.
     */
    protected val textWatcher: TextWatcher = createTextWatcher()

    private fun createTextWatcher(): TextWatcher {
        return object : TextWatcher {
            /**
             * Snapshot taken before each edit and used as the fallback when a formatter returns
             * null; if the text was "12" and the new text "12x" formats to null, text is set back
             * to "12".
             */
            private var previousText: String = ""

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
                previousText = charSequence.toString()
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // With tracking disabled the whole handler is skipped, so no formatting,
                // close-button update or validation happens.
                if (!SdkCore.trackingEnabled) return

                val newText = s.toString()

                // Only the first matching option applies, so a field flagged for both date of
                // birth and phone number is formatted as a date; a field with none of these flags
                // keeps the typed text as is.
                when {
                    tdField?.params?.contains("TDFieldOptionDateOfBirth") == true -> {
                        text = newText.formatDateInput(start, count, tdField) ?: previousText
                    }
                    tdField?.params?.contains("TDFieldOptionPhoneNumber") == true -> {
                        text = newText.formatPhone(tdField) ?: previousText
                    }
                    tdField?.params?.contains("TDFieldOptionZipCode") == true -> {
                        text = newText.formatZip() ?: previousText
                    }
                    tdField?.params?.contains("TDFieldOptionMonth") == true -> {
                        text = newText.validMonth() ?: previousText
                    }
                    tdField?.params?.contains("TDFieldOptionYear") == true -> {
                        text = newText.validYear() ?: previousText
                    }
                    tdField?.params?.contains("TDFieldOptionCreditCardExpDate") == true -> {
                        text = newText.formatExpiryDate() ?: previousText
                    }
                }

                // This reads the text after any reformatting or revert, so an edit that ends empty
                // hides the close button.
                if (text.isEmpty()) {
                    closeButton?.visibility = View.GONE
                } else {
                    showCloseButton()
                }

                // Runs on every change while tracking is on, before the async icons are reset
                // below.
                this@EditableFieldView.runAsyncValidation()

                /*
                 * Check if TextWatcher is from an async validation field
                 */
                if (tdField?.params?.contains("TDFieldOptionAsyncValidation") == true) {
                    /*
                     * Hide done and error icon. This needs to be reset/hidden after each async validation.
                     */
                    iconDone?.visibility = View.GONE
                    iconAsyncValidationError?.visibility = View.GONE
                    // The flush happens after both icons are hidden; a null listener is simply
                    // skipped.
                    getAsyncValidationListener()?.flush()
                }
            }

            override fun afterTextChanged(s: Editable) {}
        }
    }

    /**
     * Locked and view-only fields return false at once and keep their status. Otherwise the event
     * goes to this container's inherited onTouchEvent, and a finger lift while focused sets
     * FOCUSED. The inherited result is what gets returned.
     */
    private fun onEditTouch(v: View, e: MotionEvent): Boolean {
        if (tdField?.params?.contains("TDFieldOptionLocked") == true) {
            return false
        }

        if (tdField?.params?.contains("TDFieldOptionViewOnly") == true) {
            return false
        }

        val result = super.onTouchEvent(e)
        if (e.action == MotionEvent.ACTION_UP && hasFocus()) {
            status = FieldContainer.FieldStatus.FOCUSED
        }
        return result
    }

    /**
     * Losing focus resets status to DEFAULT, and async validation fields revalidate so the value
     * is checked once editing ends; gaining focus sets FOCUSED.
     */
    private fun onEditFocusChange(v: View?, hasFocus: Boolean) {
        if (!hasFocus) {
            status = FieldContainer.FieldStatus.DEFAULT
            if (tdField?.params?.contains("TDFieldOptionAsyncValidation") == true) revalidate()
        } else {
            status = FieldContainer.FieldStatus.FOCUSED
        }
    }

    /**
     * The click listener keeps its own passwordShown flag, starting false. The first click shows
     * the password and the second hides it again; the state is never read back from the EditText.
     */
    protected fun createActionIcon(): ImageView {
        val icon = FieldIconFactory.createPasswordToggle(context, tdField)
        icon.setOnClickListener(object : View.OnClickListener {
            private var passwordShown = false

            override fun onClick(view: View) {
                /*
                 * Fields with TDFieldOptionShowHidePassword or TDFieldOptionShowPasswordButton
                 * toggle password visibility on click; any other field is cleared instead.
                 */
                if (!(tdField?.params?.contains("TDFieldOptionShowHidePassword") == true ||
                            tdField?.params?.contains("TDFieldOptionShowPasswordButton") == true)) {
                    // For fields without either password flag, the same icon acts as a clear
                    // button.
                    this@EditableFieldView.text = ""
                    return
                }

                val textView: EditText = textInputView

                val visible: Boolean = if (passwordShown) {
                    FieldHints.hidePassword(textView, icon)
                    false
                } else {
                    FieldHints.showPassword(textView, icon)
                    true
                }

                this.passwordShown = visible
            }
        })
        // Sets this container's labelFor to the status container's id; when there is no status
        // container, labelFor is left unchanged.
        statusContainer?.let { labelFor = it.id }
        return icon
    }

    protected fun showCloseButton() {
        // Async validation fields never show the close button through this method, so the watcher
        // can hide theirs but never show it.
        if (tdField?.params?.contains("TDFieldOptionAsyncValidation") == true) return
        closeButton?.visibility = View.VISIBLE
    }

    /**
     * Apply standard listeners for any EditText view provided
     *
     * @param editTextView View to apply [View.OnFocusChangeListener] and [View.OnTouchListener]
     */
    protected fun setUpTextInputListeners(editTextView: EditText) {
        // Both listeners route to the private handlers above; an EditText not passed here gets no
        // status changes from touch or focus.
        editTextView.setOnTouchListener { v: View, e: MotionEvent -> onEditTouch(v, e) }
        editTextView.onFocusChangeListener =
            View.OnFocusChangeListener { v: View?, hasFocus: Boolean -> onEditFocusChange(v, hasFocus) }
    }

    abstract override fun getCloseButton(): View?

    abstract override fun setEditTextActionListener(actionListener: CloseableTextFieldContainer.EditTextActionListener?)

    abstract override fun setItemChangedListener(listener: DropdownFieldContainer.ItemChangedListener?)

    abstract override fun getLeftIcon(): View?

    abstract override fun setOnDeactivatedListener(deactivatedListener: CloseableTextFieldContainer.OnDeactivatedListener?)

    abstract override fun getStatusContainer(): ViewGroup?

    abstract override fun setText(text: String)

    /**
     * Unlike the other accessors this one is non-null; the password toggle reads it on every
     * click.
     */
    abstract override fun getTextInputView(): EditText

    abstract override fun setContainerFocusable(focusable: Boolean)

    abstract override fun setContainerFocusableInTouchMode(focusableInTouchMode: Boolean)
}
