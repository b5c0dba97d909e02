/*
 * Supplies the SDK token, empty when it is null, and reports whether it equals the demo constant.
 */
package com.ixsafen.android.sdk.capture.internal.token

open class IxsafenTokenProvider(private val sdkToken: String?) {
    open fun provideToken(): String = sdkToken.orEmpty()

    open fun isDemoToken(): Boolean = sdkToken == DEMO_TOKEN

    companion object {
        const val DEMO_TOKEN = "demo"
    }
}
