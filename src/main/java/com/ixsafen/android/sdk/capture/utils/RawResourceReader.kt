/*
 * Reads a raw resource into one UTF-8 string and closes its stream, even on failure.
 */
package com.ixsafen.android.sdk.capture.utils

import android.content.Context
import androidx.annotation.RawRes

class RawResourceReader(private val context: Context) {
    fun read(@RawRes resId: Int): String =
        context.resources.openRawResource(resId).bufferedReader().use { it.readText() }
}
