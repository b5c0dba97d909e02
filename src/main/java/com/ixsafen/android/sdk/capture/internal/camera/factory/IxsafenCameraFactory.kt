/*
 * Creates CameraX instances for a lifecycle owner, always pairing them with the application
 * context given at construction rather than a caller's context.
 */
package com.ixsafen.android.sdk.capture.internal.camera.factory

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.ixsafen.android.sdk.capture.internal.camera.camerax.CameraX
import com.ixsafen.android.sdk.capture.internal.config.IxsafenRemoteConfig

class IxsafenCameraFactory(
    private val applicationContext: Context,
    private val remoteConfig: IxsafenRemoteConfig,
    private val cameraxFactory: CameraX.Factory,
) {
    fun create(lifecycleOwner: LifecycleOwner): CameraX = cameraxFactory.create(applicationContext, lifecycleOwner)
}
