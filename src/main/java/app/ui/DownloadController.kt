/*
 * Reports the progress of a startup download through a single status value and an optional
 * listener. startDownload checks connectivity first. If offline, it sets NO_CONNECTION and stops.
 * Otherwise it moves to IN_PROGRESS, builds a StartupTaskList with the two result listeners, and
 * maps that list's final outcome to READY or ERROR. The task list runs in a coroutine launched on
 * GlobalScope, so startDownload returns before the downloads finish and the later status changes
 * arrive afterwards. Every status change goes through setStatus, which stores the value and then
 * notifies the listener.
 */
package app.ui

import android.content.Context
import operations.OperationStatus
import app.startup.StartupTaskList
import com.gardafen.members.sdk.api.UrlResponse
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.DurationUnit

class DownloadController(private val context: Context) {

    /**
     * List of states that the [DownloadController] may be in
     */
    enum class DownloadStatus {
        NOT_READY,
        IN_PROGRESS,
        READY,
        NO_CONNECTION,
        ERROR
    }

    companion object {

        @JvmField
        var enabled = false
    }

    /**
     * Only one listener is held: setting a new one replaces the old one, and null removes it.
     */
    private var statusListener: StatusListener? = null
    private var status: DownloadStatus = DownloadStatus.NOT_READY

    fun setStatusListener(listener: StatusListener?) {
        this.statusListener = listener
    }

    /**
     * Listens for changes to the [DownloadStatus] of the [DownloadController]
     */
    fun interface StatusListener {
        fun onStatusChanged(status: DownloadStatus)
    }

    /**
     * Stores the value before notifying, so a listener that reads the state sees the new status.
     * There is no check for an unchanged value, so repeated statuses are delivered again.
     */
    fun setStatus(status: DownloadStatus) {
        this.status = status
        statusListener?.onStatusChanged(status)
    }

    fun interface BackgroundTaskListener {
        fun onResult(response: UrlResponse)
    }

    fun interface SettingsTaskListener {
        fun onResult(json: JSONObject)
    }

    /**
     * Start all background download operations
     */
    fun startDownload(
        backgroundTaskListener: BackgroundTaskListener,
        settingsTaskListener: SettingsTaskListener
    ) {

        // If network is not connected, don't even attempt to start
        if (!SdkUtils.isNetworkConnected(context)) {
            setStatus(DownloadStatus.NO_CONNECTION)
            return
        }

        setStatus(DownloadStatus.IN_PROGRESS)

        StartupTaskList(
            context,
            backgroundTaskListener,
            settingsTaskListener
        ).run {

            // Only terminal outcomes change the status. SUCCESS maps to READY, and both FAILED and
            // CANCELLED map to ERROR.
            addListener {
                when (it) {
                    OperationStatus.SUCCESS -> {
                        setStatus(DownloadStatus.READY)
                    }
                    OperationStatus.FAILED,
                    OperationStatus.CANCELLED -> {
                        setStatus(DownloadStatus.ERROR)
                    }
                    else -> {
                        // Don't care about these intermediary states
                    }
                }
            }

            GlobalScope.launch {

                val startTime = System.currentTimeMillis()

                executeSuspend()

                // The elapsed milliseconds are converted to fractional seconds, so a difference of
                // 2500 ms is logged as 2.5s.
                Logger2.logInfo(
                    this,
                    "All background download operations took ${(System.currentTimeMillis() - startTime).milliseconds.toDouble(DurationUnit.SECONDS)}s"
                )
            }
        }
    }
}
