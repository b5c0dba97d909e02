/*
 * Creates threads through the companion factory; a non-null name gets a "td__" prefix, but when
 * SDK_INT is 29 every name is dropped.
 */
package app.thread

import android.os.Build

abstract class TaskExecutor {
    companion object Factory {
        fun newThread(target: Runnable, threadName: String?): Thread {
            return when (Build.VERSION.SDK_INT == 29) {
                true -> Thread(target)
                // A null name leaves the thread with its default name.
                false -> when (threadName) {
                    null -> Thread(target)
                    else -> Thread(target, "td__$threadName")
                }
            }
        }
    }
}
