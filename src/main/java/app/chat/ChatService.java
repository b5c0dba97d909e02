package app.chat;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jivesoftware.smack.ReconnectionListener;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/** The one chat connection: reconnects it and tells reconnection listeners. */
public final class ChatService {
    private static final ChatService INSTANCE = new ChatService();
    private final Set<ReconnectionListener> connectionListeners = new CopyOnWriteArraySet<>();
    private XMPPTCPConnection connection;
    private boolean reconnectionAllowed = true;

    public static ChatService getInstance() {
        return INSTANCE;
    }

    public boolean isConnected() {
        return connection != null && connection.isConnected();
    }

    public boolean isReconnectionAllowed() {
        return reconnectionAllowed;
    }

    public Collection<ReconnectionListener> getConnectionListeners() {
        return Collections.unmodifiableCollection(connectionListeners);
    }

    public void reconnect() throws Exception {
        if (connection == null) {
            throw new IllegalStateException("No chat connection");
        }
        connection.connect();
        connection.login();
    }
}
