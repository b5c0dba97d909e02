// Stand-in for androidx.camera:camera-viewfinder, which the registry does not serve.
package androidx.camera.viewfinder

import android.view.Surface
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

object CameraViewfinderExt {
    suspend fun CameraViewfinder.requestSurface(request: ViewfinderSurfaceRequest): Surface =
        suspendCancellableCoroutine { continuation -> requestSurface(request) { continuation.resume(it) } }
}
