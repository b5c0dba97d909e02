package app.auth.biometric

typealias BiometricAvailability = BiometryType

enum class BiometryType(val displayName: String) {
    NONE("Biometrics"), FACE("Face"), IRIS("Iris"), FINGERPRINT("Fingerprint"), MULTIPLE("Biometrics");

    fun label() = displayName
}
