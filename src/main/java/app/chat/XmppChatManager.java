package app.chat;

import org.jivesoftware.smack.XMPPConnection;

abstract class XmppChatManager {
    private final XMPPConnection connection;

    XmppChatManager(XMPPConnection connection) {
        this.connection = connection;
    }

    protected XMPPConnection getConnection() {
        return connection;
    }
}
