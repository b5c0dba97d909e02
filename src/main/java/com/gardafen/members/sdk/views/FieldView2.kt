/*
 * Base editable text input for form fields, configured from its container's field params when it
 * is built. A locked field gets no IME action, native autofill is opted in or out on API 26 and
 * later, and the cursor is tinted with the screen bar color when one is set. Editor and key events
 * go to the VideoVisitListener first. The back key also deactivates the view, notifies
 * onDeactivatedListener and marks the keyboard hidden on the activity.
 */
package com.gardafen.members.sdk.views

import android.os.Build
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.ViewCompat

import app.fields.applyTypography
import app.form2.FieldStyle
import app.screens.VideoVisitListener
import app.ui.ColorUtils2

import com.gardafen.members.sdk.MainActivity2
import com.gardafen.members.sdk.views.form.text.field.container.CloseableTextFieldContainer

import form.accessibility.TextInputAccessibility

import units.DimensionUtils

abstract class FieldView2(
    private val activity: MainActivity2,
    private val controller: VideoVisitListener?,
    private val container: FormFieldView,
) : AppCompatEditText(activity, null, android.R.attr.editTextStyle) {
    private val locked: Boolean
    private val nativeAutofill: Boolean

    var onDeactivatedListener: CloseableTextFieldContainer.OnDeactivatedListener? = null

    init {
        // Both flags are false when the field or its params are null.
        locked = container.field?.params?.contains("TDFieldOptionLocked") == true
        nativeAutofill = container.field?.params?.contains("TDFieldOptionNativeAutofill") == true

        // IME_ACTION_NEXT is what lets onEditorAction hand focus movement to the controller.
        imeOptions = if (locked) EditorInfo.IME_ACTION_NONE else EditorInfo.IME_ACTION_NEXT

        val color = container.field.screen?.barColor
        color?.let { ColorUtils2.tintCursor(this, ColorUtils2.parseColor(activity, it)) }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            importantForAutofill = if (nativeAutofill) {
                IMPORTANT_FOR_AUTOFILL_YES
            } else {
                IMPORTANT_FOR_AUTOFILL_NO
            }
        }

        background = null

        setTextColor(-0xe7e6e7)
        setHintTextColor(-0x6e6c6d)

        applyTypography(FieldStyle.buttonRegular)

        val horizontalPadding = DimensionUtils.dpToPx(12)
        val verticalPadding = DimensionUtils.dpToPx(8)
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        ViewCompat.setAccessibilityDelegate(this, TextInputAccessibility(container, this, container.field))
    }

    override fun onEditorAction(actionCode: Int) {
        if (actionCode == EditorInfo.IME_ACTION_NEXT) {
            // The controller receives the container before the default editor handling runs.
            controller?.onItemFocus(container)
        }
        super.onEditorAction(actionCode)
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // A controller that consumes the event ends handling with true, and a null controller
        // counts as not consuming it; otherwise the result is whatever dispatchKeyEvent returns.
        return when {
            controller?.onKeyEvent(container, event) ?: false -> true
            event.keyCode == KeyEvent.KEYCODE_BACK -> {
                isActivated = false
                onDeactivatedListener?.onDeactivated()
                activity.keyboardVisible = false
                super.dispatchKeyEvent(event)
            }

            else -> super.dispatchKeyEvent(event)
        }
    }
}
