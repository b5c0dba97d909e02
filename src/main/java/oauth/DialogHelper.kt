/*
 * Runs an Ixsafen identity-capture flow as soon as it is constructed, using the applicant_id and
 * sdk_token found in the action's data. The constructor first reads both values and registers an
 * activity-result hook on MainActivity, then starts the SDK. Results carrying this helper's
 * request code are passed to the SDK client along with the listener from getIxsafenResultListener.
 * On completion, a url action carrying the applicant id goes to the top screen. On exit or error,
 * a localized message is shown through MainActivity.
 */
package oauth

import android.app.Activity
import app.fields.StringFormats
import app.ui.Logger2
import com.ixsafen.android.sdk.capture.ExitCode
import com.ixsafen.android.sdk.capture.Ixsafen
import com.ixsafen.android.sdk.capture.IxsafenConfig
import com.ixsafen.android.sdk.capture.IxsafenFactory
import com.ixsafen.android.sdk.capture.errors.IxsafenException
import com.ixsafen.android.sdk.capture.ui.options.FlowStep
import com.ixsafen.android.sdk.capture.upload.Captures
import com.gardafen.members.sdk.MainActivity
import com.gardafen.members.sdk.data.Action
import org.json.JSONException
import org.json.JSONObject

class DialogHelper constructor(private val activity: Activity, action: Action) {

    /**
     * The same value is passed to startActivityForResult and matched in the result hook, so the
     * two must stay in step.
     */
    private val IXSAFEN_REQUEST_CODE: Int = 663436

    private var ixsafen: Ixsafen? = null
    private var applicantId: String?
    private var sdkToken: String?

    init {
        Logger2.logInfo(this, "[IxsaFen Auth] Start IxsaFenAuth Process")
        // optString with a "" default turns a missing key into an empty string rather than null,
        // so the isNullOrEmpty check in initializeSdk covers both cases.
        applicantId = action.data.optString("applicant_id", "")
        sdkToken = action.data.optString("sdk_token", "")
        (activity as? MainActivity)?.setActivityResultListener { code, result, data ->
            if (code == IXSAFEN_REQUEST_CODE) ixsafen?.handleActivityResult(result, data, getIxsafenResultListener())
        }
        // Runs last because it reads sdkToken, which is assigned above, and the result hook is
        // already in place before the SDK activity starts.
        initializeSdk()
    }

    /**
     * Sends the top screen a url action for the check-creation screen, with applicant_id as its
     * data. If put throws, the error is logged and the action is still performed, without that
     * data attached.
     */
    private fun createCheckAction() {
        val createCheckAction = Action()
        createCheckAction.type = "url"
        createCheckAction.value = "screens/quadaza/ixsafen_create_check"
        val data = JSONObject()

        try {
            data.put("applicant_id", applicantId)
            createCheckAction.data = data
        } catch (e: JSONException) {
            Logger2.logError(this, "[IxsaFen Auth] createIxsaFenCheckAction: Failed to create Check Action")
        }

        MainActivity.instance.rootController.topScreen.performAction(createCheckAction, null)
    }

    private fun initializeSdk() {
        Logger2.logInfo(this, "[IxsaFen Auth] initializeIxsaFenSDK")
        // With an empty token the SDK is never created and getIxsafen returns null.
        if (!sdkToken.isNullOrEmpty()) {

            Logger2.logInfo(this, "[IxsaFen Auth] initializeIxsaFenSDK sdkToken: <redacted>")
            // The client is stored in a field so that the result hook, which reads ixsafen, can
            // hand results back to it.
            this.ixsafen = IxsafenFactory.create(this.activity).client

            val config = IxsafenConfig.builder(this.activity)
            sdkToken?.let { config.withSDKToken(it) }
            // The flow is fixed to these four steps in this order: welcome, document capture, face
            // capture, final.
            config.withCustomFlow(arrayOf(FlowStep.WELCOME, FlowStep.CAPTURE_DOCUMENT, FlowStep.CAPTURE_FACE, FlowStep.FINAL))
            ixsafen?.startActivityForResult(this.activity, IXSAFEN_REQUEST_CODE, config.build())

        } else {
            Logger2.logError(this, "[IxsaFen Auth] initializeIxsaFenSDK sdkToken: was empty")
            showError(StringFormats.localize("There has been an error. Please try again later."))
        }
    }

    private fun showError(message: String) {
        Logger2.logError(this, "[IxsaFen Auth] showIxsaFenError: $message")

        MainActivity.instance.showError(message)
    }

    /**
     * Each call builds a new listener object, and the result hook calls this method for every
     * result it forwards.
     */
    fun getIxsafenResultListener(): Ixsafen.IxsafenResultListener {
        Logger2.logInfo(this, "[IxsaFen Auth] getIxsaFenResultListener")

        return object: Ixsafen.IxsafenResultListener {

            override fun userCompleted(captures: Captures) {
                Logger2.logInfo(this, "[IxsaFen Auth] getIxsaFenResultListener userCompleted")
                createCheckAction()
            }

            override fun userExited(exitCode: ExitCode) {
                Logger2.logInfo(this, "[IxsaFen Auth] getIxsaFenResultListener userExited: $exitCode")
                // A user exit is treated like a failure, and the user is told that verification is
                // required.
                showError(StringFormats.localize("Complete ID verification to continue"))
            }

            override fun onError(exception: IxsafenException) {
                Logger2.logError(this, "[IxsaFen Auth] getIxsaFenResultListener onError: ${exception.message}")
                showError(StringFormats.localize("Something went wrong"))
            }
        }
    }

    fun getIxsafen(): Ixsafen? {
        return ixsafen
    }
}
