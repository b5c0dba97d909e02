package com.ixsafen.android.sdk.capture.ui

import kotlin.jvm.functions.Function1

/**
 * Starts the SDK when a successful result is delivered.
 */
internal class SplashSuccessCallback(
    private val activity: IxsafenSplashActivity
) : Function1<Boolean, Unit> {
    /**
     * The delivered value is ignored; the SDK starts whether it is true or false.
     */
    override operator fun invoke(value: Boolean) = activity.startSDK()
}
