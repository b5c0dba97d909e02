package app.auth.provider

import android.content.Context
import app.auth.biometric.ConnectionMonitor as Authenticator

fun interface AuthenticatorFactory {

    fun createAuthenticator(context: Context): Authenticator

    companion object Factory {
        /** Applied to the default instance before it is returned; identity unless replaced. */
        private var factory: (AuthenticatorFactory) -> AuthenticatorFactory = { it }

        /**
         * Always wraps DefaultAuthenticatorFactory; with the identity wrapper the default instance
         * comes back unchanged.
         */
        fun provide(): AuthenticatorFactory = factory(DefaultAuthenticatorFactory)
    }
}
