/*
 * Compares the running device's SDK level with a given level; the class is open so it can be
 * replaced.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.util

import android.os.Build

open class ApiLevelUtil {
    open fun isAtLeast(apiLevel: Int): Boolean = Build.VERSION.SDK_INT >= apiLevel
}
