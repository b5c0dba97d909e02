/*
 * Buckets the current screen width in dp: below 600 is COMPACT, 600 to 839 is MEDIUM, and 840 or
 * more is EXPANDED. For example, 700 dp gives MEDIUM.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.util

import android.content.Context

enum class WindowSizeClass { COMPACT, MEDIUM, EXPANDED }

fun getWindowSizeClass(context: Context): WindowSizeClass {
    val widthDp = context.resources.configuration.screenWidthDp
    return when {
        widthDp < 600 -> WindowSizeClass.COMPACT
        widthDp < 840 -> WindowSizeClass.MEDIUM
        else -> WindowSizeClass.EXPANDED
    }
}
