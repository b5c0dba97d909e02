package app.auth.provider

import android.content.Context
import app.auth.biometric.ConnectionMonitor as Authenticator
import app.auth.biometric.BiometricAuthenticator
import app.auth.biometric.NoBiometricAuthenticator
import com.gardafen.members.sdk.MainActivity

object DefaultAuthenticatorFactory : AuthenticatorFactory {
    override fun createAuthenticator(context: Context): Authenticator =
        if (context is MainActivity) BiometricAuthenticator(context) else NoBiometricAuthenticator()
}
