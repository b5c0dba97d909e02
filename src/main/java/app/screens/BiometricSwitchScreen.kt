/*
 * Screen with one biometric on/off switch bound to the field named "touchIDSwitch". Setting the
 * screen fills the field's title and Y/N text from the current user's state and adds an
 * explanatory text field when the device has no biometry. It also hooks the switch to
 * applyBiometricsChange. Turning the switch on opens the biometric prompt, and biometrics are
 * stored as enabled only on a successful result; turning it off disables them at once.
 */
package app.screens

import android.view.View
import app.auth.biometric.BiometricAvailability
import app.fields.StringFormats
import app.screens2.BaseScreen
import com.gardafen.members.sdk.MainActivity
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.Screen
import com.gardafen.members.sdk.views.SwitchFieldCell

/**
 * Biometric Switch Screen
 */

class BiometricSwitchScreen : BaseScreen() {
  // UI
  private var touchIdField: Field? = null
  private var unavailableField: Field? = null

  private fun addUnavailableField() {
    // The message is added only when biometryType is NONE, and the biometry label fills both
    // placeholders.
    if (activity.biometricHelper.biometryType != BiometricAvailability.NONE) {
      return
    }

    val biometricsName = activity.biometricHelper.biometryType.label()
    val text = if (activity.biometricHelper.biometryType == BiometricAvailability.NONE) {
      StringFormats.localize(
        "To use %s for the app, you must first have %s enabled on your device.",
        biometricsName, biometricsName
      )
    } else {
      StringFormats.localize(
        "%s is currently unavailable on this device. Please try again another time.",
        biometricsName
      )
    }

    // The message field is only added once
    val unavailableMessageField = screen.fields.firstOrNull { it.title == text }
    if (unavailableMessageField != null) {
      return
    }

    val field = Field()
    field.type = "text"
    field.title = text
    // Kept so refreshSwitchState can show or hide this message's view.
    unavailableField = field

    screen.fields.add(field)
  }


  private fun applyBiometricsChange(setNewState: Boolean) {
    // Switch changes are ignored without an active session.
    if (!SdkCore.sessionActive) {
      return
    }

    if (setNewState) {
      // Enabling is not stored here; handleTouchIdResult stores it after a successful prompt.
      showBiometricPrompt()
    } else {
      SdkCore.lifecycle.currentUser?.setBiometricsEnabled(false)
    }
  }

  private fun refreshSwitchState() {
    val touchIdField = touchIdField ?: return
    val view = touchIdField.view

    if (view !is SwitchFieldCell) {
      return
    }

    if (!activity.biometricHelper.isEnabled) {
      view.isEnabled = false
      unavailableField?.view?.visibility = View.VISIBLE
      return
    }

    val listener = view.checkedChangeListener

    // The listener is detached while setChecked runs, so this programmatic change does not reach
    // applyBiometricsChange and open a prompt; it is then put back.
    view.setOnCheckedChangeListener(null)

    view.setChecked(isBiometricsEnabled())

    view.setOnCheckedChangeListener(listener)
    view.isEnabled = true
    unavailableField?.view?.visibility = View.GONE
  }

  private fun updateSwitchTitle() {
    if (touchIdField == null) {
      return
    }

    // The field text and its first option mirror the stored state as "Y" or "N".
    val touchIdValue = if (isBiometricsEnabled()) "Y" else "N"

    touchIdField!!.title =
      StringFormats.localize("Use %s", activity.biometricHelper.biometryType.label())
    touchIdField!!.text = touchIdValue
    if (touchIdField!!.options.size > 0) {
      touchIdField!!.options[0].name = touchIdValue
      touchIdField!!.options[0].value = touchIdValue
    }

  }

  private fun isBiometricsEnabled(): Boolean {
    // With no current user this counts as disabled.
    return SdkCore.lifecycle?.currentUser?.hasBiometricsEnabled() ?: false
  }


  override fun refreshScreen() {
    super.refreshScreen()
    updateSwitchTitle()
    titleView?.text = screen.title
    refreshSwitchState()
  }

  override fun onBiometricResult(result: Boolean, requestCode: Int) {
    handleTouchIdResult(result, requestCode!!)
  }

  fun handleTouchIdResult(result: Boolean, requestCode: Int) {

    if (result) {
      // Success
      val user = SdkCore.lifecycle.currentUser
      if (user != null) {
        user.setBiometricsEnabled(true)
      }

    } else {
      // Error/Canceled
      refreshSwitchState()
      super.onBiometricResult(result, requestCode)
    }
  }

  override fun onBack() {
    screenStackController.popScreen(true, false, null)
  }

  override fun onScreenSet(screen: Screen) {
    this.screen = screen
    this.touchIdField = Field.getFieldByName(screen.fields, "touchIDSwitch")
    // Title and message field are prepared on the Field data before super.onScreenSet; the switch
    // is refreshed after it because refreshSwitchState works on the field's view.
    updateSwitchTitle()
    addUnavailableField()

    super.onScreenSet(screen)
    refreshSwitchState()
    val switchView = valdaLor["touchIDSwitch"] as SwitchFieldCell?
    if (switchView != null) {
      switchView.setOnCheckedChangeListener { _, isChecked ->
        this.applyBiometricsChange(
          isChecked
        )
      }
    }
  }

  companion object
}
