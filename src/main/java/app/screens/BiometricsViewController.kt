/*
 * Screen that, on a successful biometric result, turns on biometrics for the current user and
 * closes. A failed result goes to the base screen's handling.
 */
package app.screens

import app.screens2.BaseScreen
import com.gardafen.members.sdk.SdkCore

class BiometricsViewController : BaseScreen() {

    companion object {
        @JvmField
        var TAG: String = "BiometricsViewController"
    }

    private fun enableBiometrics() {
        // With no current user nothing is set, but the screen still finishes.
        SdkCore.lifecycle.currentUser?.setBiometricsEnabled(true)
        finishScreen()
    }

    fun handleBiometricResult(result: Boolean, error: Int) {
        if (result) {
            enableBiometrics()
        } else {
            super.onBiometricResult(result, error)
        }
    }

    override fun onBiometricResult(result: Boolean, error: Int) {
        handleBiometricResult(result, error)
    }


}
