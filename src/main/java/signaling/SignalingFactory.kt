/*
 * Creates two trackers for a patient join, one for the session and one for polling; each gets an
 * isShuttingDown function to query.
 */
package signaling

import app.conference.data.PatientJoinData
import app.provider.HeartbeatTracker
import app.provider.Tracker
import session.NetworkManager

interface SignalingFactory {
    fun createSessionConnector(networkManager: NetworkManager, patientJoinData: PatientJoinData, isShuttingDown: () -> Boolean): Tracker
    fun createPollingConnector(networkManager: NetworkManager, patientJoinData: PatientJoinData, isShuttingDown: () -> Boolean): HeartbeatTracker
}
