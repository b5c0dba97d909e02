/*
 * Contract for a handler that also carries the client options, receiving a call controller and a
 * heartbeat tracker.
 */
package app.callbacks;

import app.provider.HeartbeatTracker;
import call.CallController;
import session.ClientOptions;

public interface HandlerContract extends ClientOptions {
    void attachAdapter(CallController adapter);

    void registerHandler(HeartbeatTracker handler);
}
