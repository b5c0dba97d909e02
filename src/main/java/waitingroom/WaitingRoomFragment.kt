/*
 * join holds the live connection from the first show until the screen hides without a call,
 * presenter is set once a call opens, and timedOut keeps the timeout actions from repeating.
 * Connection callbacks only post to the screen's handler, so sessionReady and timeout run on that
 * handler's thread.
 */
package waitingroom

import android.widget.FrameLayout
import app.conference.data.CommClientConfig
import app.conference.data.PatientJoinData
import app.json.fromJsonOrNull
import app.screens2.BaseScreen
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.data.Screen
import com.gardafen.members.sdk.data.comm.WaitingRoomData
import comm.CommClient
import connector.ConnectorCallback
import connector.ConnectorLifecycle
import org.json.JSONObject
import session.SessionConfig
import session.SessionPayload
import signaling.Connection2
import signaling.SignalingListener
import videocall.VideoRoomPresenter

/**
 * The waiting room: from its screen's data (a [WaitingRoomData]) it runs the patient join on the comm client, which
 * shakes hands with the waiting and heartbeat URLs and waits until the provider's session is ready. Then it runs the
 * session-ready action and opens the call (the screen data's "session_config"); when the waiting times out, in the
 * background or in all, it runs the timeout actions.
 */
class WaitingRoomFragment : BaseScreen() {
    private var join: Connection2? = null
    private var presenter: VideoRoomPresenter? = null
    private var timedOut = false

    override fun onScreenShown() {
        super.onScreenShown()
        // A repeat show while join exists starts no second connection.
        if (join != null) return
        // Missing or unreadable screen data leaves the screen waiting with no connection.
        val screenData = screen.data[Screen.SCREEN_DATA_KEY] as? JSONObject ?: return
        val data = screenData.fromJsonOrNull<WaitingRoomData>() ?: return
        val client = CommClient.create(activity, commClientConfig = CommClientConfig(data.waitingHandshakeUrl, data.heartbeatHandshakeUrl))
        // Both timers post the same timeout, so whichever fires first runs the actions.
        val joinData = PatientJoinData(data.conferenceId, data.attendeeId, data.attendeeToken, data.backgroundTimeout,
            data.globalTimeout, { handler.post { timeout(data) } }, { handler.post { timeout(data) } })
        // Anything but a successful Result holding a Connection2 stops here, and join stays null.
        val joining = (client.getConnector().execute(joinData) as? Result<*>)?.getOrNull() as? Connection2 ?: return
        join = joining
        joining.signalingListener = SignalingListener { handler.post { sessionReady(data, screenData) } }
        // Only a FailedState failure counts as a timeout; other results are ignored.
        joining.connectorListener = ConnectorCallback { result ->
            if (result.exceptionOrNull() is ConnectorLifecycle.FailedState) handler.post { timeout(data) }
        }
        activity.lifecycle.addObserver(joining)
        // Runs last, with the listeners and observer already attached, so no early event is
        // missed.
        joining.connectState()
    }

    private fun sessionReady(data: WaitingRoomData, screenData: JSONObject) {
        data.sessionReadyAction?.let { performAction(it, null) }
        // Without session_config the ready action runs but no call opens; presenter stays null, so
        // a timeout can still fire later.
        val config = screenData.optJSONObject("session_config") ?: return
        val room = VideoRoomPresenter.Builder(activity)
            .setSessionPayloadValue(SessionPayload(SessionConfig(config.optString("adapterName"), config.optString("apiKey"),
                config.optString("sessionId"), config.optString("token"), config.optString("accessToken"), config.optString("tag"))))
            .setParticipantNameValue(SdkCore.currentUser?.firstName ?: "")
            .setContainer(overlayLayer as FrameLayout)
            .setStringResourcesValue { message, vars -> SdkCore.config.localize(message, *vars) }
            .setOnStopEventValue { screenStackController.popScreen(true, false, null) }
            .build()
        room.hangupCallback = { room.disconnect { room.endSession() } }
        // From now on timeouts are ignored and onScreenHidden leaves the join running.
        presenter = room
    }

    /** The waiting is over without a call: the timeout actions run, once. */
    private fun timeout(data: WaitingRoomData) {
        if (timedOut || presenter != null) return
        timedOut = true
        data.timeoutActions?.forEach { performAction(it, null) }
    }

    override fun onScreenHidden() {
        super.onScreenHidden()
        // Hiding before a call aborts and drops the join so the next show starts afresh; timedOut
        // is not reset, so after a timeout the new join never runs timeout actions again.
        if (presenter == null) join?.let {
            it.abort()
            activity.lifecycle.removeObserver(it)
            join = null
        }
    }
}
