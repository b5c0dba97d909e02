/*
 * Streams camera frames into the video session's base capturer through the Camera2 API.
 * Construction opens a camera on a dedicated handler thread. The open callback records the
 * device's characteristics, sizes a YUV ImageReader near 1280x720, builds a capture session on the
 * reader's surface and starts a repeating request at a frame-rate range chosen around 30 fps. Each
 * image is rotated for sensor and display orientation and pushed as three planes to
 * provideBufferFramePlanar. Opens and closes are posted to the camera thread, where openRequest
 * discards superseded opens, and closeCameraRunnable and sessionStopper hold the teardown for the
 * current device.
 */
package app.videoroom

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.display.DisplayManager
import android.media.Image
import android.media.ImageReader
import android.media.ImageReader.OnImageAvailableListener
import android.os.Handler
import android.os.HandlerThread
import android.util.Range
import android.util.Size
import android.util.SparseIntArray
import android.view.Display
import android.view.Surface
import androidx.core.content.ContextCompat
import com.opentok.android.BaseVideoCapturer
import kotlin.math.absoluteValue

class Camera2Capturer(context: Context) : BaseVideoCapturer(), BaseVideoCapturer.CaptureSwitch {

    private val displayManager: DisplayManager
    private val display: Display
    private val displayId: Int
    /**
     * Degrees (0, 90, 180 or 270). The display listener writes it and the image callback reads it
     * on the camera thread.
     */
    private var displayRotation: Int

    private val cameraManager: CameraManager
    private val cameraThread: HandlerThread
    private val cameraHandler: Handler

    /**
     * Null until a device opens and again after closeCamera. While it is null, isFrontFacing falls
     * back to false and sensorOrientation to 0.
     */
    private var cameraInfo: CameraInfo? = null
    private var captureStarted = false
    private var previewSize: Size? = null
    private var cameraId: String? = null
    /**
     * Facing that findDefaultCameraId looks for and that chooseNextCameraId flips. swapCamera with
     * an explicit index does not update it.
     */
    private var lensFacing = CameraMetadata.LENS_FACING_FRONT

    /**
     * Set in onOpened to close the device, then wrapped by configureSession so it also closes the
     * reader. closeCamera runs it and clears it.
     */
    private var closeCameraRunnable: Runnable? = null
    private var sessionStopper: Runnable? = null
    /**
     * Generation counter bumped by every posted open and close. Each state callback captures the
     * value it had when created, so an open that finishes after a newer open or close closes its
     * device.
     */
    private var openRequest = 0

    private class CameraInfo(info: CameraCharacteristics) {
        val isFrontFacing: Boolean = info.get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_FRONT
        /**
         * A missing value throws here, which the catch in handleCameraOpenResult absorbs, and then
         * no session is configured.
         */
        val sensorOrientation: Int = info.get(CameraCharacteristics.SENSOR_ORIENTATION)!!
    }

    private val displayListener = object : DisplayChangeListener {
        override fun onDisplayChanged(changedDisplayId: Int) {
            // Only the default display, captured in init, is tracked. Changes to other displays
            // are ignored.
            if (changedDisplayId == displayId) displayRotation = getDisplayRotationDegrees(display)
        }
    }

    // Prefers ranges with a low minimum and a maximum close to REQUIRED_FPS.
    private class FpsRangeComparator : Comparator<Range<Int>> {
        /**
         * Score is lower bound plus distance of the upper bound from 30: [7,30] scores 7, [15,30]
         * scores 15, [30,30] scores 30 and [15,15] scores 30. The minimum, [7,30], wins.
         */
        private fun computeFpsScore(range: Range<Int>) =
            range.lower + (range.upper - REQUIRED_FPS).absoluteValue

        private fun compareRanges(lhs: Range<Int>, rhs: Range<Int>): Int =
            computeFpsScore(lhs) - computeFpsScore(rhs)

        override fun compare(o1: Range<Int>, o2: Range<Int>) = compareRanges(o1, o2)
    }

    private fun buildCaptureRequest(device: CameraDevice, surface: Surface, fpsRange: Range<Int>?): CaptureRequest {
        // Relies on cameraInfo already being set for this device, which handleCameraOpenResult
        // does before configureSession.
        val builder = if (isFrontFacing()) createPreviewRequestBuilder(device, surface, fpsRange) else createRecordRequestBuilder(device, surface, fpsRange)
        return builder.build()
    }

    private fun createRecordRequestBuilder(
            device: CameraDevice,
            surface: Surface,
            fpsRange: Range<Int>?): CaptureRequest.Builder {
        val builder = device.createCaptureRequest(CameraDevice.TEMPLATE_RECORD)
        with(builder) {
            addTarget(surface)
            set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fpsRange)
            set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
        }
        return builder
    }

    private fun createPreviewRequestBuilder(
            device: CameraDevice,
            surface: Surface,
            fpsRange: Range<Int>?): CaptureRequest.Builder {
        val builder = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
        with(builder) {
            addTarget(surface)
            set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fpsRange)
            set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_USE_SCENE_MODE)
            set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
            set(CaptureRequest.CONTROL_SCENE_MODE, CaptureRequest.CONTROL_SCENE_MODE_FACE_PRIORITY)
            set(CaptureRequest.JPEG_ORIENTATION, 180)
        }
        return builder
    }

    init {
        // Display fields are filled before the listener is registered, so the first callback can
        // compare against displayId.
        displayManager = context.getSystemService<DisplayManager>()
        display = displayManager.getDisplay(Display.DEFAULT_DISPLAY)
        displayId = display.displayId
        displayRotation = getDisplayRotationDegrees(display)

        cameraManager = context.getSystemService<CameraManager>()
        // The thread must be started before its looper is handed to the Handler. openInitialCamera
        // below posts to that handler, so this order is required.
        cameraThread = HandlerThread("com.example.rtcclient.session.tokbox.VideoCapturer-Camera-Thread").apply { start() }
        cameraHandler = Handler(cameraThread.looper)
        displayManager.registerDisplayListener(displayListener, null)

        // The camera opens here in the constructor. startCapture does not open it.
        openInitialCamera(findDefaultCameraId())
    }

    private fun openInitialCamera(cameraId: String?) {
        // A null id, from no cameras or an access error, falls back to camera "0".
        cameraId?.run(::openCamera) ?: openCamera("0")
    }

    /**
     * First looks for a camera with the current lensFacing (front by default). Otherwise it takes
     * the first listed camera and adopts its facing. Camera access or argument errors give null.
     */
    private fun findDefaultCameraId(): String? = try {
        val cameraIds = cameraManager.cameraIdList
        cameraIds.firstOrNull { cameraId ->
            val chars = cameraManager.getCameraCharacteristics(cameraId)
            chars.get(CameraCharacteristics.LENS_FACING)?.let { it == lensFacing } ?: false
        }
                ?: cameraIds.firstOrNull()?.also { cameraId ->
                    val characteristics = cameraManager.getCameraCharacteristics(cameraId)
                    // Keeps lensFacing in step with the camera actually used, so cycleCamera flips
                    // from the right side.
                    characteristics.get(CameraCharacteristics.LENS_FACING)?.also { lensFacing = it }
                }
    } catch (e: CameraAccessException) {
        null
    } catch (e: IllegalArgumentException) {
        null
    }

    private fun openCamera(cameraId: String) {
        cameraHandler.post {
            // The increment happens before openCameraWithCallback creates its state callback, so
            // that callback captures the new generation and any earlier pending open becomes
            // stale.
            openRequest++
            openCameraWithCallback(cameraId, ::handleCameraOpenResult)
        }
    }

    /**
     * Failure results do nothing. Exceptions from characteristics lookup or session setup are
     * swallowed, leaving the device open without a session.
     */
    private fun handleCameraOpenResult(result: Result<CameraDevice>) {
        if (result.isSuccess) {
            val device = result.getOrThrow()
            try {
                val cameraId = device.id.also { cameraId -> this.cameraId = cameraId }
                cameraManager.getCameraCharacteristics(cameraId).also { info ->
                    this.cameraInfo = CameraInfo(info)
                }

                configureSession(device, cameraId)
            } catch (t: Exception) {
            }
        }
    }

    private fun configureSession(device: CameraDevice, cameraId: String) {
        val reader: ImageReader = createImageReader(cameraId)
        // Captures the device-closing runnable set by onOpened, so one closeCamera call shuts both
        // the device and this reader.
        val closeDevice = closeCameraRunnable
        closeCameraRunnable = Runnable {
            closeDevice?.run()
            reader.close()
        }
        // getCaptureSettings reports this size, and it may differ from 1280x720.
        previewSize = Size(reader.width, reader.height)
        // Facing is fixed per reader at configure time, and images are delivered on the camera
        // thread.
        reader.setOnImageAvailableListener(createImageListener(isFrontFacing()), cameraHandler)
        val surface = reader.surface
        createCaptureSession(device, surface, cameraHandler) { result ->
            onSessionConfigured(result, device, surface)
        }
    }

    private fun onSessionConfigured(
            result: Result<CameraCaptureSession>,
            device: CameraDevice,
            surface: Surface) {
        if (result.isSuccess) {
            val session = result.getOrThrow()
            // captureStarted becomes true only once a session is configured, not when the device
            // opens.
            captureStarted = true
            sessionStopper = createSessionStopper(session)
            val cameraId = device.id
            // selectFpsRange returns null when the id is no longer listed, and that null goes into
            // the request builders.
            val request = buildCaptureRequest(device, surface, selectFpsRange(cameraId))
            session.setRepeatingRequest(request, null, cameraHandler)
        }
    }

    private fun createSessionStopper(session: CameraCaptureSession) = Runnable { stopSession(session) }

    /**
     * Errors from stopRepeating are ignored so that close and the state reset still run.
     */
    private fun stopSession(session: CameraCaptureSession) {
        try {
            session.stopRepeating()
        } catch (e: CameraAccessException) {
        } catch (e: IllegalArgumentException) {
        } catch (e: IllegalStateException) {
        }
        session.close()
        captureStarted = false
        sessionStopper = null
    }

    private fun createImageListener(isFront: Boolean) =
            OnImageAvailableListener { onImageAvailable(isFront, it) }

    /**
     * acquireNextImage can return null, which skips the block. Otherwise use closes the image on
     * every path, returning its buffer to the reader, which holds at most 3.
     */
    private fun onImageAvailable(isFront: Boolean, reader: ImageReader) = reader.acquireNextImage()?.use { image ->
        try {
            // The lambda is inlined, so return@use leaves only the block, and the finally in use
            // still closes the image.
            if (isImageIncomplete(image)) return@use

            val sensorOrientation = sensorOrientation
            val rotation = computeImageRotation(isFront, displayRotation, sensorOrientation)
            deliverFrame(image, isFront, rotation)
        } catch (exception: Exception) {
        }
    }

    /**
     * Back lens: (sensor - display + 360) % 360, e.g. sensor 90 with display 270 gives 180. Front lens
     * adds instead, e.g. 270 + 90 + 360 = 720, which wraps to 0. For the front lens the +360 never
     * matters, because both inputs are non-negative.
     */
    private fun computeImageRotation(isFront: Boolean, displayRotation: Int, sensorOrientation: Int) =
            if (!isFront) {
                (sensorOrientation - displayRotation + 360) % 360
            } else {
                (sensorOrientation + displayRotation + 360) % 360
            }

    /**
     * For YUV_420_888, planes 0, 1 and 2 are Y, U and V. Pixel and row strides are passed so
     * padded or interleaved chroma layouts are described to the base capturer.
     */
    private fun deliverFrame(image: Image, isFront: Boolean, rotation: Int) = provideBufferFramePlanar(
            image.planes[0].buffer,
            image.planes[1].buffer,
            image.planes[2].buffer,
            image.planes[0].pixelStride,
            image.planes[0].rowStride,
            image.planes[1].pixelStride,
            image.planes[1].rowStride,
            image.planes[2].pixelStride,
            image.planes[2].rowStride,
            image.width,
            image.height,
            rotation,
            isFront)

    /**
     * Closes the image in finally, whether the block returns early or throws.
     */
    private inline fun Image.use(block: (Image) -> Unit) {
        try {
            block(this)
        } finally {
            close()
        }
    }

    /**
     * A frame counts as incomplete when any of its first three existing planes lacks a buffer. A
     * null image is always incomplete.
     */
    private fun isImageIncomplete(image: Image?): Boolean {
        if (image == null) return true

        val planes = image.planes
        return (planes.isNotEmpty() && planes[0].buffer == null)
                || (planes.size > 1 && planes[1].buffer == null)
                || (planes.size > 2 && planes[2].buffer == null)
    }

    private fun isFrontFacing() = cameraInfo?.isFrontFacing ?: false

    /**
     * Characteristics are fetched only if cameraId is still listed by the manager. Otherwise the
     * result is null.
     */
    private fun selectFpsRange(cameraId: String): Range<Int>? {
        val allCameraIds = cameraManager.cameraIdList
        val characteristics = allCameraIds.firstOrNull { foundCameraId -> foundCameraId == cameraId }?.let { matchingCameraId ->
            cameraManager.getCameraCharacteristics(matchingCameraId)
        }
        return characteristics?.let { chars ->
            val ranges = chars.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)!!
            // This return exits selectFpsRange itself with the lowest-scoring range.
            return ranges.minWith(FpsRangeComparator())
        }
    }

    private fun createCaptureSession(
            device: CameraDevice,
            surface: Surface,
            handler: Handler,
            callback: (Result<CameraCaptureSession>) -> Unit) =
            device.createCaptureSession(listOf(surface), SessionStateCallback(callback), handler)

    /**
     * Chooses the YUV_420_888 output size with the smallest summed width and height distance from
     * the preferred size.
     */
    private fun selectPreferredSize(cameraId: String, preferredWidth: Int, preferredHeight: Int): Size {
        val characteristics = cameraManager.getCameraCharacteristics(cameraId)
        val config = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
        config.outputFormats
        val sizes = config.getOutputSizes(ImageFormat.YUV_420_888)!!
        return sizes.minWith(SizeDistanceComparator(preferredWidth, preferredHeight))!!
    }

    /**
     * The reader is allocated at the chosen supported size with room for 3 images in flight.
     */
    private fun createImageReader(cameraId: String) = Size(PREFERRED_WIDTH, PREFERRED_HEIGHT)
            .run { selectPreferredSize(cameraId, width, height) }
            .run { ImageReader.newInstance(width, height, ImageFormat.YUV_420_888, 3) }

    /**
     * An exception from openCamera is swallowed and the callback is then never invoked.
     */
    private fun openCameraWithCallback(cameraId: String, callback: (Result<CameraDevice>) -> Unit) = try {
        cameraManager.openCamera(cameraId, createStateCallback(callback), cameraHandler)
    } catch (t: Exception) {
    }

    private fun createStateCallback(callback: (Result<CameraDevice>) -> Unit) = object : CameraDevice.StateCallback() {
        // Created inside the posted block after the increment, so this holds the generation of its
        // own open.
        private val request = openRequest

        override fun onOpened(camera: CameraDevice) {
            // A newer open or close happened meanwhile, so this device is released without
            // touching shared state.
            if (request != openRequest) {
                camera.close()
                return
            }
            closeCameraRunnable = Runnable {
                camera.close()
                closeCameraRunnable = null
            }
            callback(Result.success(camera))
        }

        // No callback is invoked here, so no session is configured. cameraId is cleared, and
        // onResume then reopens camera "0".
        override fun onDisconnected(camera: CameraDevice) {
            camera.close()
            cameraId = null
            captureStarted = false
            previewSize = null
        }

        override fun onError(camera: CameraDevice, error: Int) {
            camera.close()
            cameraId = null
            captureStarted = false
            previewSize = null
            // handleCameraOpenResult ignores failures, so this only ends the attempt.
            callback(Result.failure(RuntimeException()))
        }
    }

    private val sensorOrientation: Int
        get() = cameraInfo?.sensorOrientation ?: 0

    override fun init() {
    }

    /**
     * quitSafely lets already queued messages run before the looper stops, and join waits for the
     * thread to finish.
     */
    override fun destroy() {
        stopBackgroundThread()
        displayManager.unregisterDisplayListener(displayListener)
    }

    private fun stopBackgroundThread() = with(cameraThread) {
        quitSafely()
        try {
            join()
        } catch (e: InterruptedException) {
        }
    }

    override fun isCaptureStarted() = captureStarted

    /**
     * Returns 1 without opening anything, because opening happens in init, onResume and
     * swapCamera.
     */
    override fun startCapture() = 1

    /**
     * The close is only posted, so the camera may still be delivering frames when this returns.
     */
    override fun stopCapture() = 1.also { closeCamera() }

    private fun closeCamera() {
        cameraHandler.post {
            // Bumping first makes any open still in flight close its device on arrival. The
            // session is stopped before the device and reader are closed.
            openRequest++
            sessionStopper?.run()
            sessionStopper = null
            closeCameraRunnable?.run()
            closeCameraRunnable = null
            cameraInfo = null
        }
    }

    private fun getDisplayRotationDegrees(display: Display) =
            ROTATION_TO_DEGREES.get(display.rotation)

    override fun onPause() {
        closeCamera()
    }

    override fun onResume() {
        // Reopens the last opened camera, or "0" if none is known.
        openCamera(cameraId ?: "0")
    }

    override fun cycleCamera() {
        val nextCameraId = chooseNextCameraId(cameraManager, cameraId)
        // The chosen id is parsed to an Int, and swapCamera turns it back into a string. A null id
        // becomes 0.
        swapCamera(nextCameraId?.toInt() ?: 0)
    }

    /**
     * Only backward-compatible cameras are candidates. With lensFacing BACK and front ids ["1"],
     * it switches lensFacing to FRONT and returns "1". With no camera of the other facing, the
     * current id is kept.
     */
    private fun chooseNextCameraId(cameraManager: CameraManager, cameraId: String?): String? {
        val cameraIds = cameraManager.cameraIdList
        val compatibleCameraIds = getBackwardCompatibleCameraIds(cameraIds, cameraManager)
        val backFacingCameraIds = filterCamerasByFacing(
                compatibleCameraIds,
                cameraManager,
                CameraMetadata.LENS_FACING_BACK)
        val frontFacingCameraIds = filterCamerasByFacing(
                compatibleCameraIds,
                cameraManager,
                CameraMetadata.LENS_FACING_FRONT)
        return when {
            lensFacing == CameraMetadata.LENS_FACING_BACK && frontFacingCameraIds.isNotEmpty() -> {
                lensFacing = CameraMetadata.LENS_FACING_FRONT
                frontFacingCameraIds.first()
            }
            lensFacing == CameraMetadata.LENS_FACING_FRONT && backFacingCameraIds.isNotEmpty() -> {
                lensFacing = CameraMetadata.LENS_FACING_BACK
                backFacingCameraIds.first()
            }
            else -> cameraId
        }
    }

    private fun getBackwardCompatibleCameraIds(cameraIds: Array<String>, cameraManager: CameraManager): List<String> =
            cameraIds.filter { cameraId -> isBackwardCompatible(cameraManager.getCameraCharacteristics(cameraId)) }

    private fun filterCamerasByFacing(cameraIds: List<String>, cameraManager: CameraManager, facing: Int): List<String> =
            cameraIds.filter { cameraId ->
                cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.LENS_FACING) == facing
            }

    private fun isBackwardCompatible(characteristics: CameraCharacteristics): Boolean =
            characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)
                    ?.contains(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE) ?: false

    /**
     * Both steps post to the same handler in order, so the close's increment and teardown run
     * before the new open.
     */
    override fun swapCamera(cameraIndex: Int) {
        closeCamera()
        openCamera(cameraIndex.toString())
    }

    /**
     * Reports 0 when no camera is open.
     */
    override fun getCameraIndex() = cameraId?.toInt() ?: 0

    /**
     * fps is the constant target, not the selected range. Width and height stay 0 until a reader
     * has been configured.
     */
    override fun getCaptureSettings() = CaptureSettings().apply {
        fps = REQUIRED_FPS
        width = previewSize?.width ?: 0
        height = previewSize?.height ?: 0
        format = 1
        expectedDelay = 0
    }

    /**
     * Distance is the sum of absolute width and height differences. Against 1280x720, 640x480
     * scores 880 and beats 1920x1080 at 1000.
     */
    private class SizeDistanceComparator(private val preferredWidth: Int,
                                         private val preferredHeight: Int) : Comparator<Size> {
        override fun compare(lhs: Size, rhs: Size) = compareSizeDistance(lhs, rhs)

        private fun compareSizeDistance(lhs: Size, rhs: Size): Int {
            val lhsDist = (lhs.width - preferredWidth).absoluteValue +
                    (lhs.height - preferredHeight).absoluteValue
            val rhsDist = (rhs.width - preferredWidth).absoluteValue +
                    (rhs.height - preferredHeight).absoluteValue
            return lhsDist - rhsDist
        }
    }

    /**
     * Adapts session configuration to a Result: success carries the session, and failure carries a
     * bare RuntimeException.
     */
    private class SessionStateCallback(private val callback: (Result<CameraCaptureSession>) -> Unit) :
            CameraCaptureSession.StateCallback() {
        override fun onConfigured(session: CameraCaptureSession) {
            callback(Result.success(session))
        }

        override fun onConfigureFailed(session: CameraCaptureSession) {
            callback(Result.failure(RuntimeException()))
        }
    }

    companion object {
        private const val REQUIRED_FPS = 30
        private const val PREFERRED_WIDTH = 1280
        private const val PREFERRED_HEIGHT = 720

        /**
         * Maps Surface.ROTATION_* constants to degrees for the rotation math.
         */
        private val ROTATION_TO_DEGREES = SparseIntArray(4).apply {
            append(Surface.ROTATION_0, 0)
            append(Surface.ROTATION_90, 90)
            append(Surface.ROTATION_180, 180)
            append(Surface.ROTATION_270, 270)
        }

        /**
         * Throws IllegalStateException with the type name when the service is unavailable, instead
         * of returning null.
         */
        private inline fun <reified T : Any> Context.getSystemService(): T =
                checkNotNull(ContextCompat.getSystemService(this, T::class.java)) {
                    "No system service found for type ${T::class}"
                }
    }
}
