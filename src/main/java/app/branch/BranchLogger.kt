package app.branch

import com.newrelic.agent.android.instrumentation.LogInstrumentation
import events.BranchEvent

/**
 * A logger for Branch SDK messages.
 */
object BranchLogger {
    /***
     * Logs out a debug [String]
     *
     * @param message the message to log
     */
    @JvmStatic
    fun debug(message: String?) {
        // Debug accepts null; null or empty messages are skipped, as is everything while the
        // logger is disabled, which is its initial state.
        if (isEnabled) {
            if (!message.isNullOrEmpty() && !isSuppressed()) {
                LogInstrumentation.d("BranchSDK", message)
            }
        }
    }

    /***
     * Logs out a warning [String]
     *
     * @param message the message to log
     */
    @JvmStatic
    fun warn(message: String) {
        if (isEnabled) {
            if (message.isNotEmpty() && !isSuppressed()) {
                LogInstrumentation.w("BranchSDK", message)
            }
        }
    }

    /***
     * Logs out an informational [String]
     *
     * @param message the message to log
     */
    @JvmStatic
    fun info(message: String) {
        // Info and error ignore isEnabled and are logged whenever the message is not empty.
        if (message.isNotEmpty()) {
            if (!isSuppressed()) {
                LogInstrumentation.i("BranchSDK", message)
            }
        }
    }

    /***
     * Logs out a verbose [String]
     *
     * @param message the message to log
     */
    @JvmStatic
    fun verbose(message: String) {
        if (isEnabled) {
            if (message.isNotEmpty() && !isSuppressed()) {
                LogInstrumentation.v("BranchSDK", message)
            }
        }
    }

    /***
     * Logs out an error [String] and optional [Exception]
     *
     * @param message the message to log
     * @param exception the exception to log
     */
    @JvmStatic
    fun error(message: String, exception: Exception?) {
        if (message.isNotEmpty()) {
            if (!isSuppressed()) {
                // The exception may be null, in which case only the message is logged.
                LogInstrumentation.e("BranchSDK", message, exception)
            }
        }
    }

    /**
     * Whether debug, warning and verbose messages are logged
     */
    private var isEnabled = false

    /**
     * Enabled or disables the logger
     *
     * @param enabled true to enable the logger
     */
    @JvmStatic
    fun setEnabled(enabled: Boolean) {
        isEnabled = enabled
    }

    /**
     * Accepts a [BranchEvent] listener and ignores it
     *
     * @param listener an [BranchEvent] listener
     */
    @JvmStatic
    fun setEventListener(listener: BranchEvent) {}

    /**
     * Always false, so only isEnabled and message emptiness decide what is logged.
     */
    private fun isSuppressed(): Boolean {
                return false
    }
}
