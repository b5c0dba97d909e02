// Stand-in for androidx.camera:camera-viewfinder, which the registry does not serve.
package androidx.camera.viewfinder

import android.content.Context
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout

class CameraViewfinder @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /**
     * This stub always draws into a TextureView, whereas the library's CameraViewfinder may use a
     * SurfaceView depending on its implementation mode.
     */
    private val textureView = TextureView(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
    private var pending: Pair<ViewfinderSurfaceRequest, (Surface) -> Unit>? = null

    init {
        textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
                pending?.let { (request, callback) -> pending = null; provide(request, callback) }
            }
            override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) = Unit
            override fun onSurfaceTextureDestroyed(texture: SurfaceTexture) = true
            override fun onSurfaceTextureUpdated(texture: SurfaceTexture) = Unit
        }
    }

    internal fun requestSurface(request: ViewfinderSurfaceRequest, callback: (Surface) -> Unit) {
        if (textureView.isAvailable) provide(request, callback) else pending = request to callback
    }

    private fun provide(request: ViewfinderSurfaceRequest, callback: (Surface) -> Unit) {
        val texture = textureView.surfaceTexture ?: return
        texture.setDefaultBufferSize(request.resolution.width, request.resolution.height)
        val surface = Surface(texture)
        request.onRelease = { surface.release() }
        callback(surface)
    }
}
