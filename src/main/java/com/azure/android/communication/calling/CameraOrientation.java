package com.azure.android.communication.calling;

import android.hardware.Camera;

import api.CameraFacing;

/**
 * Base utility class for tracking the default camera orientation.
 */
abstract class CameraOrientation {
    /**
     * Sensor orientations in degrees from Camera.CameraInfo. A value stays 0 if no camera of that
     * facing exists or the query throws. With several cameras of one facing, the last one listed
     * wins.
     */
    static int frontOrientation;
    static int backOrientation;

    static {
        // Catching Throwable keeps a camera query failure from failing class initialization.
        try {
            int numberOfCameras = Camera.getNumberOfCameras();

            // Record the sensor orientation of the front and back cameras.
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    frontOrientation = info.orientation;
                }
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    backOrientation = info.orientation;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Evaluates if rotation correction is needed for a local stream depending on the set
     * camera facing and rotation.
     *
     * @param facing the current camera facing.
     * @param rotation the current rotation
     * @return true if the stream needs rotation correction, otherwise false is returned.
     */
    static synchronized boolean needsRotationCorrection(CameraFacing facing,
                                                        int rotation) {
        // Front uses the sum and back uses the difference. Front at 270 with rotation 90 gives 360
        // % 180 = 0, so no correction. Back at 0 with rotation 90 gives -90 % 180 = -90, which is
        // nonzero, so correction is needed.
        if (facing == CameraFacing.FRONT) {
            return ((frontOrientation + rotation) % 180) != 0;
        } else if (facing == CameraFacing.BACK) {
            return ((backOrientation - rotation) % 180) != 0;
        } else {
            return false;
        }
    }
}
