/*
 * Declares how to build a signaling connection from join data and a connector stream from a
 * connection context, both shaped by session options and connection parameters.
 */
package session;

import app.conference.data.PatientJoinData;
import connector.ConnectionParams;
import connector.ConnectorLifecycle;
import connector.RequestCallback;
import signaling.Connection2;

public interface SessionFactory {

    Connection2 createConnection(PatientJoinData context, SessionOptions sessionOptions, ConnectionParams connectionParams);

    ConnectorLifecycle createStream(ConnectionContext context, ConnectionParams connectionParams, SessionOptions sessionOptions, RequestCallback callback);
}
