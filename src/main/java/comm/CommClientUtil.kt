package comm

import call.CallController

/**
 * retrieves the call controller of the current connector options
 * @return CallController current call controller or null if none available
 */
fun ConnectorFactory.getSession() : CallController? {
    // Null when the connector has no options or the options carry no call controller.
    val session: CallController? = getConnector().getOptions()?.getAdapter()
    return session
}
