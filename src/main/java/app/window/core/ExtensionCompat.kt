/*
 * Reads the window extensions' vendor API level, turning any Throwable, including missing classes,
 * into 0.
 */
package app.window.core

import androidx.window.extensions.WindowExtensionsProvider

object ExtensionCompat {
    /** The vendor API level of the device's window extensions; 0 when the device has none. */
    fun extensionVersion(): Int = try {
        WindowExtensionsProvider.getWindowExtensions().vendorApiLevel
    } catch (e: Throwable) {
        0
    }
}
