/*
 * Robolectric shadows that give the camera pipeline something to work on. Sensor paints grey
 * frames into a repeating request's fake surfaces from its own thread, and Planes hands frames out
 * as mid-grey YUV planes. Jpeg encodes an NV21 frame's luma with ImageIO, Faces reports one
 * centred face per bitmap, and Encoder writes a short text file when recording stops. The static
 * yaw, seen and recording fields link the shadows to the test, which sets yaw and reads the other
 * two while the shadows run on other threads, hence volatile.
 */
package com.ixsafen.android.sdk.capture.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.media.FaceDetector;
import android.os.Handler;
import android.view.Surface;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device parts that Robolectric's camera leaves out, as the test host supplies them: the sensor's frames (a repeating
 * request fills its image readers), their YUV planes and JPEG encoding, the native face finder (it sees the member's face
 * centred, turned by {@link #yaw}), and the video encoder's file.
 */
public final class CaptureDevice {
    /** Where the member's head is turned, in degrees (negative: left). */
    public static volatile float yaw;
    /** How many frames the face finder has looked at. */
    public static volatile int seen;
    /** Whether the video encoder is recording. */
    public static volatile boolean recording;

    private CaptureDevice() {
    }

    /** A repeating request makes the camera deliver a frame to each image reader among its targets every 50 ms for up to a minute, until the session closes. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    public static class Sensor extends ShadowCameraCaptureSessionImpl {
        /**
         * Each session has its own flag. close clears it, and the frame thread stops at its next
         * check.
         */
        private volatile boolean open = true;

        @Implementation
        @Override
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            // Frames come from a separate thread so the call returns at once, as on a device.
            Thread frames = new Thread(() -> {
                // 1200 frames at 50 ms apart caps the run at one minute.
                for (int frame = 0; open && frame < 1200; frame++) {
                    for (Surface target : request.getTargets()) {
                        // Only surfaces whose class name ends in FakeSurface are painted; any
                        // other target is skipped.
                        if (!target.getClass().getName().endsWith("FakeSurface")) continue;
                        android.graphics.Canvas canvas = target.lockCanvas(null);
                        canvas.drawColor(Color.GRAY);
                        target.unlockCanvasAndPost(canvas);
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }, "camera-sensor");
            // A daemon, so a session never closed does not keep the JVM running after the tests.
            frames.setDaemon(true);
            frames.start();
            // Every request gets sequence id 1.
            return 1;
        }

        @Implementation
        @Override
        protected void close() {
            // Cleared before super.close, so the frame thread sees it on its next check.
            open = false;
            super.close();
        }
    }

    /** A frame's three YUV 4:2:0 planes, a mid-grey picture. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class Planes extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject
        private Object image;

        @Implementation
        protected Object nativeCreatePlanes(int count, int format, long usage) throws Exception {
            // SurfacePlane is a private inner class, so it is built by reflection, its constructor
            // taking the outer image first.
            Class<?> type = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            Constructor<?> plane = type.getDeclaredConstructor(image.getClass(), int.class, int.class, ByteBuffer.class);
            plane.setAccessible(true);
            Object planes = Array.newInstance(type, count);
            for (int i = 0; i < count; i++) {
                // Plane 0 is the full-size luma and the others are half width and half height. A
                // 640x480 frame gives 307200 luma bytes and 76800 bytes per chroma plane.
                int width = i == 0 ? getWidth() : getWidth() / 2;
                byte[] bytes = new byte[width * (i == 0 ? getHeight() : getHeight() / 2)];
                // 128 everywhere: mid-grey luma and neutral chroma, so the picture has no colour.
                java.util.Arrays.fill(bytes, (byte) 128);
                // Each plane's row stride is its width, with a pixel stride of 1.
                Array.set(planes, i, plane.newInstance(image, width, 1, ByteBuffer.wrap(bytes)));
            }
            return planes;
        }
    }

    /** JPEG encoding of an NV21 frame: its luma as a grey picture. */
    @Implements(YuvImage.class)
    public static class Jpeg {
        @RealObject
        private YuvImage yuv;

        @Implementation
        protected boolean compressToJpeg(Rect rect, int quality, OutputStream out) throws Exception {
            // Only the rect is encoded, so the JPEG has the rect's size.
            BufferedImage picture = new BufferedImage(rect.width(), rect.height(), BufferedImage.TYPE_BYTE_GRAY);
            byte[] data = yuv.getYuvData();
            for (int y = 0; y < rect.height(); y++) {
                for (int x = 0; x < rect.width(); x++) {
                    // Reads only the Y bytes, with the full frame width as row stride, and ignores
                    // the chroma behind them. For a frame 640 wide with rect top 10 and left 20,
                    // pixel (0,0) is byte 10*640+20 = 6420.
                    int luma = data[(rect.top + y) * yuv.getWidth() + rect.left + x] & 0xff;
                    // The same luma in red, green and blue gives grey.
                    picture.setRGB(x, y, luma << 16 | luma << 8 | luma);
                }
            }
            // Returns ImageIO's result, which is false when no JPEG writer is found.
            return ImageIO.write(picture, "jpg", out);
        }
    }

    /** The native face finder: one face, centred, eyes a quarter of the frame apart, turned by yaw. */
    @Implements(FaceDetector.class)
    public static class Faces {
        @RealObject
        private FaceDetector detector;

        @Implementation
        protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) throws Exception {
            // Face's constructor is private and takes the detector, so it is reached by
            // reflection.
            Constructor<FaceDetector.Face> face = FaceDetector.Face.class.getDeclaredConstructor(FaceDetector.class);
            face.setAccessible(true);
            // Only slot 0 is filled and 1 is returned, whatever the bitmap shows.
            faces[0] = face.newInstance(detector);
            ReflectionHelpers.setField(faces[0], "mConfidence", 0.9f);
            // For a 400x300 bitmap the midpoint is (200, 135) and the eye distance is 100.
            ReflectionHelpers.setField(faces[0], "mMidPointX", bitmap.getWidth() / 2f);
            ReflectionHelpers.setField(faces[0], "mMidPointY", bitmap.getHeight() * 0.45f);
            ReflectionHelpers.setField(faces[0], "mEyesDist", bitmap.getWidth() * 0.25f);
            // yaw is read on every call, so a change from the test shows in the next face found.
            ReflectionHelpers.setField(faces[0], "mPoseEulerY", yaw);
            // Counts calls, so a test can tell how many frames were analysed.
            seen++;
            return 1;
        }
    }

    /** The video encoder: stopping writes the recording to the output file. */
    @Implements(android.media.MediaRecorder.class)
    public static class Encoder extends ShadowMediaRecorder {
        private String path;
        private long startedAt;

        @Implementation
        @Override
        protected void setOutputFile(String path) {
            // Kept because stop writes the file to this path.
            this.path = path;
            super.setOutputFile(path);
        }

        @Implementation
        @Override
        protected void start() {
            // The start time gives the length written at stop.
            startedAt = System.currentTimeMillis();
            super.start();
            // recording turns true only after the recorder has started, and false right after it
            // stops.
            recording = true;
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            recording = false;
            // A 640x480 recording that ran 3000 ms writes "ftypmp42 640x480 3000 ms" as ASCII
            // text.
            String video = "ftypmp42 " + getVideoWidth() + "x" + getVideoHeight() + " " + (System.currentTimeMillis() - startedAt) + " ms";
            try {
                Files.write(new File(path).toPath(), video.getBytes(StandardCharsets.US_ASCII));
            } catch (java.io.IOException e) {
                // stop cannot throw a checked exception, so a write failure is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }
    }
}
