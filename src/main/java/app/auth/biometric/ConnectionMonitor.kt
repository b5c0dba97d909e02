package app.auth.biometric

interface ConnectionMonitor {
    val isEnabled: Boolean
    val biometryType: BiometryType
    val biometryTypeName: String
    val isHardwareAvailable: Boolean
    fun authenticate(listener: StateListener)
    fun cancel()

    fun interface StateListener {
        fun onResult(isSuccess: Boolean, errorCode: Int)
    }
}
