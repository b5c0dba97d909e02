/*
 * Subscribes a callback to window layout changes for a context, delivered on the given executor.
 * The same callback instance unsubscribes it.
 */
package app.window.backend

import android.content.Context
import androidx.core.util.Consumer
import androidx.window.layout.WindowLayoutInfo
import java.util.concurrent.Executor

interface WindowLayoutProvider {
    fun addListener(context: Context, executor: Executor, callback: Consumer<WindowLayoutInfo>)

    fun removeListener(callback: Consumer<WindowLayoutInfo>)
}
