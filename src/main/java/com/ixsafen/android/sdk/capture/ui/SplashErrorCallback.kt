package com.ixsafen.android.sdk.capture.ui

import kotlin.jvm.functions.Function1

/**
 * Starts the SDK even when an error is delivered.
 */
internal class SplashErrorCallback(
    private val activity: IxsafenSplashActivity,
) : Function1<Throwable, Unit> {
    /**
     * The error is not reported here; startup proceeds the same as on success.
     */
    override operator fun invoke(throwable: Throwable) = activity.startSDK()
}
