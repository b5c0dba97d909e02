/*
 * Captures YUV frames from an Android camera2 device and hands them, with a computed rotation and
 * a mirroring flag, to the base capturer's planar frame input. Opening a camera runs from
 * openCamera through the device state callback and handleCameraOpenResult into
 * startCaptureSession, which builds an ImageReader, then a capture session over its surface, and
 * finally a repeating request. Each image then flows through onImageAvailable into
 * provideBufferFramePlanar. Teardown is held in two runnables: stopRepeatingTask for the session,
 * and closeCameraTask for the device and reader. stopCapture, onPause and swapCamera run both,
 * while openGeneration, read and bumped under the object's lock, makes a device that finishes
 * opening after a later close request get closed at once. Device, session and image callbacks and
 * a 750 ms display-rotation poll all run on one dedicated handler thread.
 */
package camera

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.util.Range
import android.util.Size
import android.util.SparseIntArray
import android.view.Surface
import android.view.WindowManager

import com.opentok.android.BaseVideoCapturer
import com.opentok.android.BaseVideoCapturer.CaptureSettings
import com.opentok.android.BaseVideoCapturer.CaptureSwitch

import java.util.Collections

import kotlin.math.abs

import logging.Logger2

/**
 * The constructor starts the rotation poll and opens a camera straight away, so a session is set
 * up without startCapture being called; init and startCapture themselves do no camera work.
 */
class Camera2Capturer(context: Context, private val logger: Logger2?) : BaseVideoCapturer(), CaptureSwitch {
    companion object {
        /**
         * Maps Surface rotation constants to degrees for getDisplayRotation; SparseIntArray.get
         * returns 0 for a key that is not present.
         */
        private val rotationMap = object : SparseIntArray() {
            init {
                append(Surface.ROTATION_0, 0)
                append(Surface.ROTATION_90, 90)
                append(Surface.ROTATION_180, 180)
                append(Surface.ROTATION_270, 270)
            }
        }
    }

    private val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    /**
     * Started here and stopped only in destroy; its looper backs cameraHandler, so device
     * callbacks, session callbacks, image callbacks and the rotation poll run one at a time on
     * this thread.
     */
    private val cameraThread = HandlerThread("com.example.rtcclient.session.tokbox.VideoCapturer-Camera-Thread").apply { start() }
    private val cameraHandler = Handler(cameraThread.looper)

    /**
     * Degrees from rotationMap, refreshed every 750 ms on the camera thread and read in
     * onImageAvailable on that same thread.
     */
    private var displayRotation: Int = getDisplayRotation(context)
    /**
     * Set true in onSessionConfigured; cleared by the stop task and by disconnect or error.
     */
    private var captureStarted = false
    /**
     * Size of the current ImageReader; null until a session is started and again after disconnect
     * or error, in which case getCaptureSettings reports 0x0.
     */
    private var frameSize: Size? = null
    /**
     * Stops and closes the current capture session; teardown paths run it and then null it before
     * closing the device.
     */
    private var stopRepeatingTask: Runnable? = null
    /**
     * Closes the open device and, once startCaptureSession wraps it, the image reader too. It is
     * read and replaced under the object lock because it is set on the camera thread and run from
     * caller threads.
     */
    private var closeCameraTask: Runnable? = null
    /**
     * Id of the last device that opened successfully; nextCameraId treats it as the current
     * position, and onResume reopens it.
     */
    private var cameraId: String? = null
    /**
     * Bumped under the lock by every teardown. createStateCallback captures the value at open
     * time, so, for example, an open that captured 3 followed by stopCapture raising it to 4
     * closes the device in onOpened instead of keeping it.
     */
    private var openGeneration = 0

    init {
        scheduleRotationUpdate(context)
        openFirstCamera(selectFirstCamera())
    }

    /**
     * Ranks fps ranges by lower bound plus the distance of the upper bound from 30, lowest first.
     * Example: [15,30] scores 15, [30,30] scores 30 and [7,30] scores 7, so Collections.min picks
     * [7,30].
     */
    private class FpsRangeComparator: Comparator<Range<Int>> {
        private fun score(fpsRange: Range<Int>): Int {
            return fpsRange.lower + abs(fpsRange.upper - 30)
        }
        override fun compare(lhs: Range<Int>?, rhs: Range<Int>?): Int {
            return score(lhs!!) - score(rhs!!)
        }
    }

    /**
     * Ranks sizes by width distance plus height distance from the request. Example with 1280x720
     * requested: 1280x960 scores 240 and 1920x1080 scores 1000, so 1280x960 sorts first.
     */
    private class SizeDistanceComparator(private val requestedWidth: Int, private val requestedHeight: Int) : (Size?, Size?) -> Int {
        override fun invoke(lhs: Size?, rhs: Size?): Int {
            val lhsDistance = abs(lhs!!.width - requestedWidth) + abs(lhs.height - requestedHeight)
            val rhsDistance = abs(rhs!!.width - requestedWidth) + abs(rhs.height - requestedHeight)
            return lhsDistance - rhsDistance
        }
    }

    /**
     * The constructor has already started opening a camera, so nothing is prepared here.
     */
    override fun init() {
    }

    /**
     * Only logs and reports 1; frames flow from whichever camera the constructor, onResume or
     * swapCamera opened.
     */
    override fun startCapture(): Int {
        logger?.debug("start capture")
        return 1
    }

    /**
     * The session is stopped before the device is closed, and the generation is bumped in the same
     * lock as the close, so an open still in flight is closed in onOpened. No camera is reopened
     * here.
     */
    override fun stopCapture(): Int {
        logger?.debug("stop capture")
        stopRepeatingTask?.run()
        stopRepeatingTask = null
        synchronized(this) {
            openGeneration++
            closeCameraTask?.run()
            closeCameraTask = null
        }
        return 1
    }

    override fun isCaptureStarted(): Boolean {
        return captureStarted
    }

    /**
     * Reports a fixed 30 fps and the reader's size, which is 0x0 before any session is started;
     * format and delay are fixed constants.
     */
    override fun getCaptureSettings(): CaptureSettings {
        val captureSettings = CaptureSettings()
        captureSettings.fps = 30
        captureSettings.width = frameSize?.width ?: 0
        captureSettings.height = frameSize?.height ?: 0
        captureSettings.format = 1
        captureSettings.expectedDelay = 0
        return captureSettings
    }

    /**
     * quitSafely lets messages already due run and drops later ones such as the pending rotation
     * poll, then join waits for the thread to end. The device, session and reader are not closed
     * here; only the stop and close tasks close them.
     */
    override fun destroy() {
        logger?.debug("destroy")
        cameraThread.quitSafely()
        try {
            cameraThread.join()
        } catch (e: InterruptedException) {
            logger?.debug("failed to join camera thread")
        }
    }

    /**
     * Same teardown as stopCapture; cameraId is kept, so onResume reopens the same camera.
     */
    override fun onPause() {
        logger?.debug("onPause")
        stopRepeatingTask?.run()
        stopRepeatingTask = null
        synchronized(this) {
            openGeneration++
            closeCameraTask?.run()
            closeCameraTask = null
        }
    }

    /**
     * Reopens the last opened camera, or "0" when none has opened or a disconnect or error has
     * cleared the id.
     */
    override fun onResume() {
        logger?.debug("onResume")
        openCamera(cameraId ?: "0")
    }

    /**
     * The string id from nextCameraId becomes an index here and a string again in swapCamera;
     * null, meaning no usable camera, becomes 0.
     */
    override fun cycleCamera() {
        val id = nextCameraId()
        swapCamera(id?.toInt() ?: 0)
    }

    /**
     * Reports the current id as a number, or 0 when no camera is recorded.
     */
    override fun getCameraIndex(): Int {
        return cameraId?.toInt() ?: 0
    }

    /**
     * Tears down as stopCapture does, then opens the camera whose id is the decimal string of
     * index. That open reads the already bumped generation, so it is not discarded.
     */
    override fun swapCamera(index: Int) {
        stopRepeatingTask?.run()
        stopRepeatingTask = null
        synchronized(this) {
            openGeneration++
            closeCameraTask?.run()
            closeCameraTask = null
        }
        openCamera(index.toString())
    }

    /**
     * A null id, from no cameras or a failed lookup, falls back to "0".
     */
    private fun openFirstCamera(cameraId: String?) {
        cameraId?.let { openCamera(it) } ?: run {
            logger?.warn("failed to obtain id for the first camera")
            openCamera("0")
        }
    }

    /**
     * Re-posted by updateRotation after every run, giving a 750 ms poll that lasts until the
     * camera thread quits.
     */
    private fun scheduleRotationUpdate(context: Context) {
        cameraHandler.postDelayed({ updateRotation(context) }, 750)
    }

    private fun updateRotation(context: Context) {
        displayRotation = getDisplayRotation(context)
        scheduleRotationUpdate(context)
    }

    /**
     * Finds the id in the device list and returns the range FpsRangeComparator scores lowest; an
     * id not in the list gives null, which is then put on the capture request as is.
     */
    private fun selectFpsRange(cameraId: String): Range<Int>?  {
        for (id in cameraManager.cameraIdList) {
            if (id == cameraId) {
                val characteristics = cameraManager.getCameraCharacteristics(id)
                val fpsRanges = ArrayList<Range<Int>>()
                fpsRanges.addAll(characteristics[CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES]!!)
                return Collections.min(fpsRanges, FpsRangeComparator())
            }
        }
        return null
    }

    /**
     * Returns the first front-facing id in list order, otherwise the first id, otherwise null;
     * access errors are logged and also give null.
     */
    private fun selectFirstCamera(): String? {
        logger?.debug("selecting first camera")
        try {
            val cameraManager = cameraManager
            val cameraIds = cameraManager.cameraIdList
            for (id in cameraIds) {
                val characteristics = cameraManager.getCameraCharacteristics(id)
                val lensFacing = characteristics[CameraCharacteristics.LENS_FACING]
                if (lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
                    return id
                }
            }
            return cameraIds.firstOrNull()
        } catch (e: CameraAccessException) {
            logger?.error("CameraAccessException when trying to selectFirstCamera. ${e.message}")
        } catch (e: IllegalArgumentException) {
            logger?.error("IllegalArgumentException when trying to selectFirstCamera. ${e.message}")
        }
        return null
    }

    /**
     * Candidates are the YUV_420_888 output sizes, the same format the ImageReader uses, and the
     * closest one by SizeDistanceComparator is returned.
     */
    private fun selectPreferredSize(cameraId: String, requestedWidth: Int, requestedHeight: Int): Size {
        val characteristics = cameraManager.getCameraCharacteristics(cameraId)
        val configMap = characteristics[CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP]!!
        val sizeCandidates = ArrayList<Size>()

        val formats = configMap.outputFormats

        sizeCandidates.addAll(configMap.getOutputSizes(ImageFormat.YUV_420_888))

        return Collections.min(sizeCandidates, SizeDistanceComparator(requestedWidth, requestedHeight))
    }

    /**
     * Every open, from any path, ends in handleCameraOpenResult.
     */
    private fun openCamera(cameraId: String) {
        openCameraInternal(cameraId, ::handleCameraOpenResult)
    }

    /**
     * openCamera returns at once and the device arrives later on cameraHandler through the state
     * callback. An exception thrown here is only logged, so no callback runs and cameraId stays as
     * it was.
     */
    private fun openCameraInternal(cameraId: String, callback: (Result<CameraDevice>) -> Unit) {
        logger?.debug("opening camera with id: $cameraId")
        try {
            cameraManager.openCamera(cameraId, createStateCallback(callback), cameraHandler)
        } catch (e: CameraAccessException) {
            logger?.error("CameraAccessException when trying to open camera. ${e.message}")
        } catch (e: IllegalArgumentException) {
            logger?.error("IllegalArgumentException when trying to open camera. ${e.message}")
        } catch (e: SecurityException) {
            logger?.error("SecurityException when trying to open camera. ${e.message}")
        } catch (e: IllegalStateException) {
            logger?.error("IllegalStateException when trying to open camera. ${e.message}")
        } catch (e: Exception) {
            logger?.error("Exception when trying to open camera. ${e.message}")
        }
    }

    /**
     * False when the capabilities key is missing.
     */
    private fun isBackwardCompatible(characteristics: CameraCharacteristics): Boolean {
        val capabilities = characteristics[CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES]
        return capabilities != null && capabilities.contains(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE)
    }

    /**
     * Keeps any sensor with a colour filter arrangement other than NIR; a missing key counts as
     * not colour.
     */
    private fun isColorSensor(characteristics: CameraCharacteristics): Boolean {
        val cfa = characteristics[CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT]
        return cfa != null && cfa !=  CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_NIR
    }

    /**
     * Keeps cameras that are both backward compatible and colour, in their original order.
     */
    private fun filterCameraIds(cameraIds: Array<String>, cameraManager: CameraManager): List<String> {
        val filteredCameraIDs = ArrayList<String>()
        for (id in cameraIds) {
            val characteristics = cameraManager.getCameraCharacteristics(id)
            if (isBackwardCompatible(characteristics) && isColorSensor(characteristics)) {
                filteredCameraIDs.add(id)
            }
            else {
                continue
            }
        }
        return filteredCameraIDs
    }

    private fun filterByLensFacing(cameraIds: List<String>, cameraManager: CameraManager, facing: Int): List<String> {
        val filteredCameraIDs = ArrayList<String>()
        for (id in cameraIds) {
            val characteristics = cameraManager.getCameraCharacteristics(id)
            val lensFacing = characteristics[CameraCharacteristics.LENS_FACING]
            if (lensFacing != null && lensFacing == facing) {
                filteredCameraIDs.add(id)
            }
            else {
                continue
            }
        }
        return filteredCameraIDs
    }

    /**
     * Cycles over all external cameras, then the first back and the first front camera, without
     * duplicates. Example with back "0" and front "1": the list is [0,1]; from 0 the next is 1,
     * from 1 it is (1+1)%2=0, and an unset or unlisted current id gives the first entry. An empty
     * list gives null.
     */
    private fun nextCameraId(): String? {
        val cameraManager = cameraManager
        val cameraIds = cameraManager.cameraIdList
        val backwardCompatibleCameraIds = filterCameraIds(cameraIds, cameraManager)
        val externalCameras = filterByLensFacing(backwardCompatibleCameraIds, cameraManager, CameraCharacteristics.LENS_FACING_EXTERNAL)
        val frontCameras = filterByLensFacing(backwardCompatibleCameraIds, cameraManager, CameraCharacteristics.LENS_FACING_FRONT)
        val backCameras = filterByLensFacing(backwardCompatibleCameraIds, cameraManager, CameraCharacteristics.LENS_FACING_BACK)

        // All external cameras plus the first back and the first front camera
        val internalCameras = (externalCameras + listOfNotNull(backCameras.firstOrNull(), frontCameras.firstOrNull())).distinct()

        val index = internalCameras.indexOfFirst { it == cameraId }
        if (index == -1) {
            return internalCameras.getOrNull(0)
        }
        return internalCameras.getOrNull((index + 1) % internalCameras.size)
    }

    /**
     * Used for front cameras: the preview template with the chosen fps range, continuous autofocus
     * and face-priority scene mode.
     */
    private fun createPreviewRequestBuilder(cameraDevice: CameraDevice, surface: Surface, range: Range<Int>?): CaptureRequest.Builder {
        val builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
        builder.addTarget(surface)

        // Auto-exposure target frame rate range
        builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, range)
        // Control mode follows the scene mode set below
        builder.set(CaptureRequest.CONTROL_MODE, CameraCharacteristics.CONTROL_MODE_USE_SCENE_MODE);
        builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
        builder.set(CaptureRequest.CONTROL_SCENE_MODE, CaptureRequest.CONTROL_SCENE_MODE_FACE_PRIORITY)
        builder.set(CaptureRequest.JPEG_ORIENTATION, 180);

        return builder
    }

    /**
     * Used for all other cameras: the record template with only the fps range and continuous
     * autofocus set.
     */
    private fun createRecordRequestBuilder(cameraDevice: CameraDevice, surface: Surface, range: Range<Int>?): CaptureRequest.Builder {
        val builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD)
        builder.addTarget(surface)

        builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, range)
        builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)

        return builder
    }

    /**
     * Reads the lens facing from the device id to choose between the two builders.
     */
    private fun buildCaptureRequest(cameraDevice: CameraDevice, surface: Surface, range: Range<Int>?): CaptureRequest {
        val id = cameraDevice.id
        val builder = if (id.isFrontFacing()) createPreviewRequestBuilder(cameraDevice, surface, range)
                      else createRecordRequestBuilder(cameraDevice, surface, range)
        return builder.build()
    }

    /**
     * The session has the single reader surface and reports on handler. Failure is passed as a
     * RuntimeException, which onSessionConfigured ignores, since it acts only on success.
     */
    private fun createCaptureSession(cameraDevice: CameraDevice,
                                     surface: Surface, handler: Handler,
                                     callback: (Result<CameraCaptureSession>) -> Unit) {
        cameraDevice.createCaptureSession(listOf(surface), object : CameraCaptureSession.StateCallback() {
            override fun onConfigureFailed(session: CameraCaptureSession) {
                logger?.error("Failed to configure capture session.")
                val ex: RuntimeException = RuntimeException()
                callback(Result.failure(ex))
            }

            override fun onConfigured(session: CameraCaptureSession) {
                logger?.debug("Capture session is configured.")
                callback(Result.success(session))
            }
        }, handler)
    }

    /**
     * stopRepeating exceptions of the two caught types are logged, and the session is still closed
     * after them; the task then clears captureStarted and its own slot.
     */
    private fun createStopRepeatingTask(captureSession: CameraCaptureSession): Runnable {
        return Runnable {
            try {
                captureSession.stopRepeating()
            } catch (e: CameraAccessException) {
                logger?.error("CameraAccessException when trying to stop current camera. ${e.message}")
            } catch (e: IllegalArgumentException) {
                logger?.error("IllegalArgumentException when trying to stop current camera. ${e.message}")
            }
            captureSession.close()
            captureStarted = false
            stopRepeatingTask = null
        }
    }

    /**
     * The generation is captured when openCameraInternal builds the callback, before the
     * asynchronous open starts.
     */
    private fun createStateCallback(callback: (Result<CameraDevice>) -> Unit): CameraDevice.StateCallback {
        val generation = synchronized(this) { openGeneration }
        return object : CameraDevice.StateCallback() {
            override fun onOpened(camera: CameraDevice) {
                logger?.debug("camera opened.")
                synchronized(this@Camera2Capturer) {
                    // A changed generation means a teardown ran after this open began; with no
                    // close task left to hold this device, it is closed here.
                    if (generation != openGeneration) {
                        camera.close()
                        return
                    }
                    // Any previous close task is overwritten here, not run.
                    closeCameraTask = Runnable {
                        camera.close()
                        closeCameraTask = null
                    }
                }
                // Session setup starts outside the lock, so the lock is not held while the reader
                // and session are built.
                callback(Result.success(camera))
            }

            /**
             * Closes the device and resets id, started flag and size, so onResume falls back to
             * "0"; the open callback is not invoked here.
             */
            override fun onDisconnected(camera: CameraDevice) {
                logger?.debug("camera disconnected.")
                camera.close()
                cameraId = null
                captureStarted = false
                frameSize = null
            }

            /**
             * Same reset as a disconnect, then a failure is passed on, which
             * handleCameraOpenResult ignores.
             */
            override fun onError(camera: CameraDevice, error: Int) {
                logger?.debug("camera failed.")
                camera.close()
                cameraId = null
                captureStarted = false
                frameSize = null
                val error = RuntimeException()
                callback(Result.failure(error))
            }
        }
    }

    /**
     * Aims for 1280x720. The reader keeps at most 3 images at a time, so each image must be closed
     * after use for frames to keep arriving.
     */
    private fun createImageReader(cameraId: String): ImageReader {
        val videoSize = Size(1280, 720)
        val previewSize = selectPreferredSize(cameraId, videoSize.width, videoSize.height)
        return ImageReader.newInstance(previewSize.width, previewSize.height, ImageFormat.YUV_420_888, 3)
    }

    /**
     * A null image, or a null buffer in any of the first three planes, counts as empty.
     */
    private fun isImageEmpty(image: Image?): Boolean {
        return image == null
                || (image.planes.isNotEmpty() && image.planes[0].buffer == null)
                || (image.planes.size > 1 && image.planes[1].buffer == null)
                || (image.planes.size > 2 && image.planes[2].buffer == null)
    }

    /**
     * Passes the Y, U and V planes with their own pixel and row strides, so both planar and
     * interleaved chroma layouts of YUV_420_888 are described to the base capturer.
     */
    private fun provideFrame(image: Image, mirror: Boolean, rotation: Int) {
        provideBufferFramePlanar(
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
                mirror)
    }

    /**
     * acquireNextImage can return null when nothing is queued; the finally block closes every
     * acquired image, even when processing throws, so the reader's slots are returned.
     */
    private fun onImageAvailable(cameraId: String, mirror: Boolean, imageReader: ImageReader) {
        val image = imageReader.acquireNextImage()
        try {
            if (isImageEmpty(image)) {
                logger?.warn("frame data is absent.")
            }
            else {
                // Sensor orientation is read from the characteristics on every frame, and combined
                // with the latest polled display rotation.
                val sensorOrientation = getSensorOrientation(cameraId)
                val rotation = computeFrameRotation(mirror, displayRotation, sensorOrientation)
                provideFrame(image!!, mirror, rotation)
            }
        } catch (e: Exception) {
            logger?.error("Exception when trying to process frame. Message:${e.message}")
        } finally {
            image?.close()
        }
    }

    /**
     * The mirror flag and camera id are fixed when the session starts; mirror is true for a
     * front-facing lens.
     */
    private fun createImageListener(mirror: Boolean, cameraId: String): ImageReader.OnImageAvailableListener {
        return ImageReader.OnImageAvailableListener { onImageAvailable(cameraId, mirror, it) }
    }

    /**
     * On failure nothing changes: captureStarted stays false and no stop task is set.
     */
    private fun onSessionConfigured(cameraSessionResult: Result<CameraCaptureSession>,
                                    cameraDevice: CameraDevice,
                                    surface: Surface) {
        if (cameraSessionResult.isSuccess) {
            val captureSession = cameraSessionResult.getOrThrow()
            captureStarted = true
            // The stop task is stored before the repeating request is sent, so a teardown after
            // this point can stop the session.
            stopRepeatingTask = createStopRepeatingTask(captureSession)
            val range = selectFpsRange(cameraDevice.id)
            val request = buildCaptureRequest(cameraDevice, surface, range)
            // No per-capture callback is given; frames reach this class only through the reader's
            // listener.
            captureSession.setRepeatingRequest(request, null, cameraHandler)
        }
    }

    /**
     * The reader is created before the session, and its close is chained after the device close,
     * so running closeCameraTask once releases both.
     */
    private fun startCaptureSession(cameraDevice: CameraDevice, cameraId: String) {
        val imageReader = createImageReader(cameraId)
        synchronized(this) {
            // The current task, normally the device close set in onOpened, is kept so the wrapper
            // runs it first.
            val closeDevice = closeCameraTask
            closeCameraTask = Runnable {
                closeDevice?.run()
                imageReader.close()
            }
        }
        // Recorded from the reader that was actually created, so getCaptureSettings matches the
        // delivered frames.
        frameSize = Size(imageReader.width, imageReader.height)
        imageReader.setOnImageAvailableListener(createImageListener(cameraId.isFrontFacing(), cameraId), cameraHandler)
        val callback: (Result<CameraCaptureSession>) -> Unit = {
            onSessionConfigured(it, cameraDevice, imageReader.surface)
        }
        createCaptureSession(cameraDevice, imageReader.surface, cameraHandler, callback)
    }

    /**
     * The id is stored before session setup, so onResume and cycleCamera see the new camera even
     * if setup throws. Any exception is logged while the device stays open, with closeCameraTask
     * still able to close it.
     */
    private fun handleCameraOpenResult(cameraResult: Result<CameraDevice>) {
        if (cameraResult.isSuccess) {
            val cameraDevice = cameraResult.getOrThrow()
            try {
                val cameraId = cameraDevice.id
                this.cameraId = cameraId
                startCaptureSession(cameraDevice, cameraId)
            } catch (e: CameraAccessException) {
                logger?.error("CameraAccessException. ${e.message}")
            } catch (e: IllegalArgumentException) {
                logger?.error("IllegalArgumentException. ${e.message}")
            } catch (e: SecurityException) {
                logger?.error("SecurityException. ${e.message}")
            } catch (e: IllegalStateException) {
                logger?.error("IllegalStateException. ${e.message}")
            } catch (e: Exception) {
                logger?.error("Exception. ${e.message}")
            }
        }
    }

    /**
     * Reads LENS_FACING on every call; getCameraCharacteristics throws IllegalArgumentException
     * for an unknown id.
     */
    private fun String.isFrontFacing(): Boolean {
        val characteristics = cameraManager.getCameraCharacteristics(this)
        return characteristics[CameraCharacteristics.LENS_FACING] == CameraCharacteristics.LENS_FACING_FRONT
    }

    /**
     * Maps the default display's rotation constant to degrees through rotationMap.
     */
    private fun getDisplayRotation(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        return rotationMap.get(wm.defaultDisplay.rotation)
    }

    /**
     * Falls back to 0 degrees when the key is absent.
     */
    private fun getSensorOrientation(cameraId: String): Int {
        val characteristics: CameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId)
        return characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
    }

    /**
     * Frame rotation in degrees, always in 0..359. Back camera: sensor 90, display 270 gives
     * (90 - 270 + 360) % 360 = 180. Front camera: the sum is used instead, so sensor 270, display
     * 90 gives (270 + 90 + 360) % 360 = 0.
     */
    private fun computeFrameRotation(mirror: Boolean, displayRotation: Int, sensorOrientation: Int): Int {
        return if (!mirror) {
            (sensorOrientation - displayRotation + 360) % 360
        } else {
            (sensorOrientation + displayRotation + 360) % 360
        }
    }
}
