/*
 * Ends a call by disconnecting its controller, then tells the owner once the controller's end
 * listener fires.
 */
package session2

import call.CallController
import logging.Logger2
import session.ClientOptions
import session.SessionOptions

class SessionLeaver(private val sessionOwner: SessionOptions, private val logger: Logger2, private val controller: CallController) : ClientOptions {
    override fun getAdapter(): CallController = controller

    override fun end() {
        logger.debug("Leaving session.")
        // Set before disconnectCall, so an end reported during the disconnect still reaches the
        // owner.
        controller.setSessionEndListener {
            controller.setSessionEndListener(null)
            sessionOwner.onSessionTerminated(this)
        }
        controller.disconnectCall()
    }
}
