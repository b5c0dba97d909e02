/*
 * Stands in where biometrics are not offered. It reports no hardware and type NONE, and
 * authenticate synchronously sends a failure with error code 0.
 */
package app.auth.biometric

/**
 * Stub biometric authenticator.
 * Automatically returns false upon every attempt.
 */
open class NoBiometricAuthenticator : ConnectionMonitor {

    override val isEnabled = false
    override val biometryType = BiometryType.NONE
    override val biometryTypeName = BiometryType.NONE.toString()
    override fun authenticate(listener: ConnectionMonitor.StateListener) = listener.onResult(isSuccess = false, errorCode = 0)
    override val isHardwareAvailable = false
    override fun cancel() = Unit
}
