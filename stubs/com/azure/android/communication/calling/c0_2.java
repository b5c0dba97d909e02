// Stand-in for Azure Communication Services calling (not served by the registry): permission checks before media use.
package com.azure.android.communication.calling;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

final class c0_2 {
    static void e(Context context, boolean audio, boolean video) {
        if (audio) require(context, Manifest.permission.RECORD_AUDIO);
        if (video) require(context, Manifest.permission.CAMERA);
    }

    static void d(Context context, AudioOptions audioOptions, VideoOptions videoOptions) {
        e(context, audioOptions != null && !audioOptions.isMuted(), videoOptions != null);
    }

    private static void require(Context context, String permission) {
        if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException(permission + " is not granted");
        }
    }
}
