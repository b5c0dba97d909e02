// Stand-in for Azure Communication Services calling (not served by the registry): tells whether a camera frame needs rotating.
package com.azure.android.communication.calling;

import sdk.CameraType;

final class OrientationHelper {
    static boolean needsRotation(CameraType camera, int rotation) {
        return camera != CameraType.UNKNOWN && rotation % 180 != 0;
    }
}
