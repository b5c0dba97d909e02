/*
 * Declares a session that executes join data, connects with a callback, exposes client options and
 * shuts down.
 */
package session;

import app.conference.data.PatientJoinData;
import connector.RequestCallback;

public interface Session2 {

    Object execute(PatientJoinData data);

    ClientOptions getOptions();

    Object connect(ConnectionContext context, RequestCallback callback);

    void shutdown();
}
