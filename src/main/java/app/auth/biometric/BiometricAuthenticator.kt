/*
 * Wraps the AndroidX BiometricPrompt behind the ConnectionMonitor interface for one activity. Each
 * authenticate call first checks that weak biometrics can authenticate, then stores the listener
 * and shows the prompt. The prompt's callbacks run on the main executor and report to whichever
 * listener was stored last. When biometrics are unavailable, a localized dialog is shown instead,
 * and no listener is stored or called.
 */
package app.auth.biometric

import android.content.pm.PackageManager
import android.os.Build
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import app.fields.StringFormats
import com.gardafen.members.sdk.MainActivity
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.views.ClickActionListener

class BiometricAuthenticator(
    private val activity: MainActivity
) : ConnectionMonitor {

    /**
     * Replaced on each authenticate call and never cleared, so a late callback goes to the most
     * recent listener.
     */
    private var listener: ConnectionMonitor.StateListener? = null
    /**
     * This must stay declared above prompt, because property initializers run in order and
     * createPrompt reads this executor during construction.
     */
    private val executor = ContextCompat.getMainExecutor(activity)

    /** Lazily detected biometry type. */
    private val typeLazy = lazy { detectBiometryType() }

    /** Prompt used for authentication. */
    private val prompt = createPrompt()

    /**
     * Both checks must pass. For example, working hardware with a user who has not opted in gives
     * false.
     */
    override val isEnabled: Boolean get() = isHardwareAvailable && isUserBiometricsEnabled
    /**
     * Detection runs on the first read only, and the result is cached for the life of this object.
     */
    override val biometryType: BiometryType get() = typeLazy.value
    override fun cancel() = prompt.cancelAuthentication()
    /**
     * Yields NONE when detection found nothing or canAuthenticate currently fails. For example,
     * FACE detected on a device with nothing enrolled gives NONE.
     */
    override val biometryTypeName: String get() =
        (biometryType.takeUnless{ it == BiometryType.NONE }?.takeIf{ isHardwareAvailable } ?: BiometryType.NONE).toString()

    override fun authenticate(listener: ConnectionMonitor.StateListener) {
        if (isHardwareAvailable) {
            this.listener = listener
            prompt.authenticate(buildPromptInfo())
        } else {
            showUnavailableDialog()
        }
    }
    /**
     * Queried again on every read, so it follows enrollment changes without caching.
     */
    override val isHardwareAvailable: Boolean get() =
        BiometricManager.from(activity).canAuthenticate(
            BiometricManager.Authenticators.BIOMETRIC_WEAK
        ) ==
                BiometricManager.BIOMETRIC_SUCCESS


    /** Detect biometry type, [BiometryType.MULTIPLE] if several or [BiometryType.NONE]. */
    private fun detectBiometryType(): BiometryType {

        val types = mutableListOf<BiometryType>()

        activity.packageManager?.apply {
            // Face and iris features are only checked on API 29 and later. Older devices can
            // report FINGERPRINT at most.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (hasSystemFeature(PackageManager.FEATURE_FACE)) {
                    types += BiometryType.FACE
                }
                if (hasSystemFeature(PackageManager.FEATURE_IRIS)) {
                    types += BiometryType.IRIS
                }
            }
            if (hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
                types += BiometryType.FINGERPRINT
            }
        }

        // For example, a device with both face and fingerprint features returns MULTIPLE.
        return when (types.count()) {
            0 -> BiometryType.NONE
            1 -> types.first()
            else -> BiometryType.MULTIPLE
        }
    }

    /** Biometric prompt. */
    private fun createPrompt() =
        BiometricPrompt(
            activity,
            executor,
            object : BiometricPrompt.AuthenticationCallback() {

                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                    // This also covers the user cancelling or tapping the negative button, and
                    // passes the library's error code through.
                    listener?.onResult(isSuccess = false, errorCode = errorCode)
                }

                // A single failed match is not reported, and the prompt stays open so the user can
                // retry.
                override fun onAuthenticationFailed() {
                    super.onAuthenticationFailed()
                }

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    // Success reports error code 0.
                    listener?.onResult(isSuccess = true, errorCode = 0)
                }

            }
        )

    // Configure prompt appearance.
    private fun buildPromptInfo() =
        BiometricPrompt.PromptInfo
            .Builder()
            .setTitle(StringFormats.localize("Verify It's You") ?: "Verify It's You")
            .setNegativeButtonText(StringFormats.localize("Cancel") ?: "")
            .setAllowedAuthenticators(
                BiometricManager.Authenticators.BIOMETRIC_WEAK
            )
            .setConfirmationRequired(false)
            .build()

    /**
     * Show a dialog to inform the user that biometrics is currently unavailable.
     */
    private fun showUnavailableDialog() {
        // The message names biometryType's displayName, which comes from detection, not from the
        // failed availability check.
        activity.showDialog(
            StringFormats.localize("Uh oh!"),
            null,
            StringFormats.localize("%s is currently unavailable on this device. Please try again another time.", biometryType.displayName),
            null,
            listOf(
                Field().apply {
                    title = StringFormats.localize("Ok")
                    clickActionListener = ClickActionListener(::onUnavailableDismissed)
                }
            ),
            false,
            null
        )
    }
    /**
     * Handler for the Ok button. It ignores which field was tapped.
     */
    private fun onUnavailableDismissed(field: Field) {
        activity.dismissDialog(false)
    }

    /** Check to see if biometrics is enabled for user. */
    private val isUserBiometricsEnabled: Boolean get() =
        SdkCore.currentUser?.hasBiometricsEnabled() == true
}
