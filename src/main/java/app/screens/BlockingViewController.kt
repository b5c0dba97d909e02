/*
 * Startup blocking screen that shows progress while the SDK session initializes and hands the
 * outcome to the activity. onScreenSet binds the status text, retry button and spinner by field
 * name and registers a status listener on SdkCore.sessionHolder. Each status is posted to the
 * activity's main handler and switches the screen between waiting, error and offline states, or
 * finishes with onReady. In the offline state a connectivity receiver is registered. A returning
 * connection, like the retry button, starts a one-second delay that ends in
 * activity.onInitDelayEnd. onReady unregisters that receiver, records the init result in
 * SdkPreferences and calls activity.onInitReady.
 */
package app.screens

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import app.BoolIds
import app.navigation.ScreenArgs
import app.screens2.BaseScreen
import app.ui.NoOpViewActions
import app.ui.DownloadController
import app.ui.SdkUtils
import app.ui.Logger2
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.SdkPreferences
import com.gardafen.members.sdk.api.ApiClient
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.Screen
import com.gardafen.members.sdk.views.FieldView
import com.gardafen.members.sdk.views.TDTextView
import com.gardafen.members.sdk.views.SpinnerFieldView
import java.util.Locale

/**
 * Blocking View Controller
 */

class BlockingViewController : BaseScreen() {

  private var spinnerView: SpinnerFieldView? = null
  private var retryButton: FieldView? = null
  private var statusMessageView: TextView? = null
  private var headerTextView: TDTextView? = null
  /**
   * True from posting the one-second delay until its callback runs; the connectivity receiver
   * checks it before starting another delay.
   */
  private var delayPending = false

  /**
   * Registered from showNoConnection and unregistered in onReady.
   */
  private val connectivityReceiver = ConnectivityReceiver()


  private fun hideRetryButton() {
    if (retryButton != null) {
      retryButton!!.visibility = View.INVISIBLE
    }
  }

  private fun hideSpinner() {
    if (spinnerView != null) {
      spinnerView!!.visibility = View.INVISIBLE
    }
  }

  /**
   * Used by both the retry button and the connectivity receiver.
   */
  private fun beginInitialDelay() {
    showSpinner()
    hideRetryButton()
    showInitializingMessage()

    delayPending = true
    // After 1000 ms the flag clears and the activity decides the next step.
    activity.mainHandler.postDelayed({
      delayPending = false
      activity.onInitDelayEnd()
    }, 1000)
  }

  private fun showInitializingMessage() {
    // config is force-unwrapped, so every message here needs SdkCore.config set before the screen
    // runs.
    val message = SdkCore.config!!
      .localize("Please wait while the application is initializing...")

    statusMessageView?.text = message
  }

  private fun showInitError() {
    hideSpinner()
    showRetryButton()

    val message = SdkCore.config!!.localize(
      "There has been an error initializing application. Please make sure this device is connected to the internet and try again."
    )

    statusMessageView?.text = message
  }

  private fun showWaitingMessage() {
    showInitializingMessage()
    hideRetryButton()
    showSpinner()
  }

  private fun showNoConnection() {
    hideSpinner()
    showRetryButton()

    val message = SdkCore.config!!.localize(
      "The Internet connection appears to be offline. Please make sure this device is connected to the internet and try again."
    )

    statusMessageView?.text = message

    val intentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
    // The receiver stays registered until onReady, so later connectivity broadcasts keep reaching
    // it.
    activity.registerReceiver(connectivityReceiver, intentFilter)
  }

  private inner class ConnectivityReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      val isNetworkAvailable = SdkUtils.isNetworkConnected(context)
      Logger2.logInfo(this, "connectivity change event, isNetworkAvailable $isNetworkAvailable")

      if (isNetworkAvailable) {
        // While a delay is pending a broadcast does nothing, so repeated connectivity events do
        // not queue extra callbacks.
        if (!delayPending) {
          beginInitialDelay()
        }
      }
    }
  }

  private fun onReady() {
    try {
      // The receiver is registered only after a NO_CONNECTION status, and unregistering one that
      // was never registered throws; any exception here is swallowed.
      activity.unregisterReceiver(connectivityReceiver)
    } catch (ignored: Exception) {
    }

    val locale = activity.getResources().getConfiguration().getLocales().get(0)
    // For example, a locale printing as "en_US" is stored as "en_us". Locale.ENGLISH keeps the
    // lowercasing independent of the device locale.
    val localeStr = locale.toString().lowercase(Locale.ENGLISH)

    val prefs = SdkPreferences.peekInstance()
    prefs.appInitStatus = true
    prefs.appInitLocale = localeStr
    // Milliseconds since the epoch, taken when initialization finished.
    prefs.appInitTimestamp = System.currentTimeMillis()

    activity.onInitReady()
  }

  private fun showRetryButton() {
    if (retryButton != null) {
      retryButton!!.visibility = View.VISIBLE
      retryButton!!.setText(SdkCore.config!!.localize("Try Again"))
    }
  }

  private fun showSpinner() {
    if (spinnerView != null) {
      spinnerView!!.visibility = View.VISIBLE
    }
  }

  override fun onScreenShown(activityType: ScreenArgs, map: HashMap<String, Any?>?) {
    super.onScreenShown(activityType, map)

    if (SdkCore.enabled) {
      // headerTextView is only bound when SdkCore.enabled, and here it shows the API base URL.
      headerTextView?.text = ApiClient.baseUrl
    }
  }

  override fun onScreenSet(screen: Screen) {
    super.onScreenSet(screen)

    val statusMessageField = Field.getFieldByName(screen.fields, "statusMessage")
    if (statusMessageField != null) {
      val view: Any? = statusMessageField.view
      if (view is TextView) {
        statusMessageView = view
        // The initial message is set as soon as the text view is bound, before any status arrives.
        showInitializingMessage()
      }
    }

    val retryButtonField = Field.getFieldByName(screen.fields, "retryButton")
    if (retryButtonField != null) {
      val view: Any? = retryButtonField.view
      if (view is FieldView) {
        // Starts hidden; showRetryButton reveals it in the error and offline states.
        view.visibility = View.INVISIBLE
        retryButton = view
      }
      // The action listener is attached even when the field's view is not a FieldView.
      retryButtonField.setOnActionListener { field: Field? -> this.beginInitialDelay() }
    }
    // Spinner view
    val spinnerField = Field.getFieldByName(screen.fields, "spinner")

    if (spinnerField != null) {
      spinnerView = spinnerField.view as? SpinnerFieldView
    }

    // Each status is posted to the main handler instead of being handled inline, so view changes
    // run on that handler's thread; statuses not listed are ignored.
    fun handleStatusUpdate(status: DownloadController.DownloadStatus) {
      Logger2.logInfo(this, "status changed: $status")

      when (status) {

        DownloadController.DownloadStatus.READY -> {
          activity.mainHandler.post({ this.onReady() })
        }

        DownloadController.DownloadStatus.IN_PROGRESS -> {
          activity.mainHandler.post({ this.showWaitingMessage() })
        }

        DownloadController.DownloadStatus.ERROR -> {
          activity.mainHandler.post({ this.showInitError() })
        }

        DownloadController.DownloadStatus.NO_CONNECTION -> {
          activity.mainHandler.post({ this.showNoConnection() })
        }

        else -> {}
      }
    }

    val sessionHolder = SdkCore.sessionHolder
    sessionHolder.setStatusListener { status ->
      handleStatusUpdate(status)
    }

    var gardafenLogoView: View? = valdaLor["gardafenLogo"] as View?
    if (gardafenLogoView != null) {
      if (!activity.getResources().getBoolean(BoolIds.hideGardafenLogo)) {
        // Touches on the logo are sent to handleTouchEvent and consumed by returning true, unless
        // the hideGardafenLogo resource is set.
        gardafenLogoView.setOnTouchListener(View.OnTouchListener { v: View?, event: MotionEvent ->
          this.handleLogoTouch(event)
          true
        })
      }
    }

    if (SdkCore.enabled) {
      // Views are added at positions 0, 1 and 2, and the container's first child is then kept as
      // the header only if it is a TDTextView.
      NoOpViewActions.addTitleView(this, 0)
      NoOpViewActions.addSubtitleView(this, 1)
      NoOpViewActions.addFooterView(this, 2)

      val parentView = container.getChildAt(0)
      headerTextView = parentView as? TDTextView
    }
  }

  companion object {
    @JvmField
    var TAG: String = "BlockingViewController"
  }
}
