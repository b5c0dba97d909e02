/*
 * Hands out the process-wide CameraX provider future, applying the default Camera2 configuration
 * only on the first call so that later calls just fetch the shared instance.
 */
package videocall

import android.content.Context
import androidx.camera.camera2.Camera2Config
import androidx.camera.core.CameraXConfig
import androidx.camera.lifecycle.ProcessCameraProvider
import com.google.common.util.concurrent.ListenableFuture

object CameraProviderHolder {

    private var cameraInitialized = false

    fun getCameraProviderFuture(
        context: Context
    ): ListenableFuture<ProcessCameraProvider> {
        // The lock makes the check-and-set atomic, so two concurrent first callers cannot both
        // apply the configuration.
        synchronized(CameraProviderHolder::class.java) {
            if (!cameraInitialized) {
                cameraInitialized = true
                val cameraConfig = CameraXConfig.Builder
                    .fromConfig(Camera2Config.defaultConfig())
                    .build()

                ProcessCameraProvider.configureInstance(cameraConfig)
            }
        }

        return ProcessCameraProvider.getInstance(context)
    }
}
