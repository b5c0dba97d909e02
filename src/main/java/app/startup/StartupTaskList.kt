/*
 * Batches the settings, background screens and logged-in screens tasks and routes each task's
 * result data to the controller's listeners. Both screen tasks report to the same background
 * listener.
 */
package app.startup

import android.content.Context
import app.ui.DownloadController
import com.gardafen.members.sdk.api.UrlResponse
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import operations.BatchOperation
import operations.ResultOperation
import org.json.JSONObject

class StartupTaskList constructor(
    private val context: Context,
    private val backgroundTaskListener: DownloadController.BackgroundTaskListener,
    private val settingsTaskListener: DownloadController.SettingsTaskListener
) : BatchOperation() {
    private val enabled: Boolean = true


    private val dispatcher2 = Dispatchers.IO




    override fun isCancellable(): Boolean = enabled


    /**
     * Every operation in the batch runs under Dispatchers.IO, the dispatcher for their network
     * calls.
     */
    override fun createDispatcher(): CoroutineDispatcher = dispatcher2

    override fun createOperations(): List<ResultOperation> =
        listOf(
            SettingsTask().apply {
                // Listeners fire only for non-null data, so a skipped or failed task produces no
                // callback.
                addOperationListener { res ->
                    (res.getData() as JSONObject?)?.let { settingsTaskListener.onResult(it) }
                }
            },
            BackgroundScreensTask(context).apply {
                addOperationListener { res ->
                    (res.getData() as UrlResponse?)?.let { backgroundTaskListener.onResult(it) }
                }
            },
            LoggedInScreensTask(context).apply {
                addOperationListener { res ->
                    (res.getData() as UrlResponse?)?.let { backgroundTaskListener.onResult(it) }
                }
            }
        )
}
