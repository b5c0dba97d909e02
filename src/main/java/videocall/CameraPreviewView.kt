/*
 * Shows a front-camera preview from CameraX inside a full-width, fixed-height frame. Nothing is
 * bound at construction: the camera is bound only when a VIDEO permission grant arrives through
 * PermissionListener. The cameraBound flag stops later grants from binding it again.
 */
package videocall

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import permissions.PermissionListener
import permissions.PermissionType
import uistyles.Dimens
import units.DimensionUtils

/**
 * Camera preview view that hosts a PreviewView for camera frames.
 */
class CameraPreviewView(context: Context) : FrameLayout(context), PermissionListener {

    private val previewView = PreviewView(context)
    /**
     * Set only after bindToLifecycle succeeds, so a failed bind lets the next VIDEO grant try
     * again.
     */
    private var cameraBound = false

    init {

        // FIT_CENTER keeps the whole camera frame visible, letterboxed inside the view's bounds.
        previewView.scaleType = PreviewView.ScaleType.FIT_CENTER

        // Standard layout params - can be overridden by caller if needed
        layoutParams =
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                DimensionUtils.toPx(context, Dimens.PREVIEW_HEIGHT)
            ).apply {
                gravity = Gravity.CENTER
            }

        addView(previewView)
    }

    // Permission Listener
    override fun onPermissionDenied(permissionType: PermissionType) {
    }

    override fun onPermissionGranted(permissionType: PermissionType) {
        if (permissionType == PermissionType.VIDEO && !cameraBound) {
            bindCamera()
        }
    }

    /**
     * Binds the camera preview use case to the hosting view's lifecycle owner.
     * Called once the video permission has been granted.
     */
    private fun bindCamera() {
        val cameraProviderFuture = CameraProviderHolder.getCameraProviderFuture(context)
        // The listener runs on the main executor once the provider future completes, so the
        // binding below happens on the main thread.
        cameraProviderFuture.addListener(
            {
                val cameraProvider =
                    cameraProviderFuture.get() as ProcessCameraProvider
                val cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA
                val preview =
                    Preview.Builder().build().also {
                        it.setSurfaceProvider(previewView.surfaceProvider)
                    }

                try {
                    // Removes any use cases already bound to the shared provider before this
                    // preview is bound.
                    cameraProvider.unbindAll()
                    // Needs the view to be attached to a tree that has a lifecycle owner;
                    // otherwise !! throws, the catch block logs it, and cameraBound stays false.
                    val owner = findViewTreeLifecycleOwner()!!
                    cameraProvider.bindToLifecycle(
                        owner,
                        cameraSelector,
                        preview
                    )
                    cameraBound = true
                } catch (e: Exception) {
                    LogInstrumentation.e(TAG, "startCamera: failed to bind use case. ${e.message}")
                }
            },
            ContextCompat.getMainExecutor(context)
        )
    }

    private companion object {
        private const val TAG = "CameraPreviewView"
    }
}
