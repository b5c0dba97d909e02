/*
 * Renames the current thread with a "td__" prefix, skipping SDK_INT 29.
 */
package app.thread

import android.os.Build

fun setThreadName(name: String) {
    if (Build.VERSION.SDK_INT == 29) {
        return
    }
    Thread.currentThread().name = "td__$name";
}
