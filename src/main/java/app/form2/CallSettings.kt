/*
 * Keeps one lazily created instance, reached through getInstance. It gives form elements their
 * default typeface, and falls back to the platform default while the SDK's regular font is null.
 */
package app.form2

import android.graphics.Typeface
import com.gardafen.members.sdk.SdkCore

/** Shared text settings of form elements. */
class CallSettings private constructor() {
    /** The form's default face: the SDK's regular font once loaded. */
    fun getDefaultTypeface(): Typeface = SdkCore.regularFont ?: Typeface.DEFAULT

    companion object {
        private val shared by lazy { CallSettings() }

        @JvmStatic
        fun getInstance(): CallSettings = shared
    }
}
