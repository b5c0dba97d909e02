/*
 * Binds the back camera to a lifecycle, with a preview on the given surface plus any extra use
 * cases, and Factory builds instances from a context and owner.
 */
package com.ixsafen.android.sdk.capture.internal.camera.camerax

import android.content.Context
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.core.UseCase
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner

class CameraX(private val context: Context, private val lifecycleOwner: LifecycleOwner) {
    fun start(surfaceProvider: Preview.SurfaceProvider, vararg useCases: UseCase) {
        val future = ProcessCameraProvider.getInstance(context)
        // The provider future completes asynchronously, and the listener runs on the main thread,
        // where get() returns at once.
        future.addListener({
            val provider = future.get()
            // Unbinding first means a repeated start replaces earlier bindings instead of adding
            // to them.
            provider.unbindAll()
            val preview = Preview.Builder().build().also { it.setSurfaceProvider(surfaceProvider) }
            provider.bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, *useCases)
        }, ContextCompat.getMainExecutor(context))
    }

    class Factory {
        fun create(context: Context, lifecycleOwner: LifecycleOwner) = CameraX(context, lifecycleOwner)
    }
}
