package app.chat;

import com.quickblox.chat.model.QBChatMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;

/** Keeps sent messages until the server echoes them back, so they can be sent again after a reconnect. */
abstract class PendingMessageTracker extends XmppChatManager {
    private final Map<String, QBChatMessage> pending = new LinkedHashMap<>();

    PendingMessageTracker(XMPPConnection connection) {
        super(connection);
        connection.addAsyncStanzaListener(stanza -> {
            synchronized (pending) {
                pending.remove(stanza.getStanzaId());
            }
        }, createFilter());
    }

    protected abstract StanzaFilter createFilter();

    protected abstract ChatDialog resolveChat(Message message);

    protected abstract void deliver(QBChatMessage message, ChatDialog dialog) throws SmackException.NotConnectedException, InterruptedException;

    protected void trackMessage(Message sent, QBChatMessage message) {
        if (sent.getStanzaId() != null) {
            synchronized (pending) {
                pending.put(sent.getStanzaId(), message);
            }
        }
    }

    public void resendPending() throws SmackException.NotConnectedException, InterruptedException {
        synchronized (pending) {
            // A copy is walked, as each delivery tracks its message again; a message stays
            // pending until its echo arrives, so a failed delivery leaves it to the next resend.
            for (QBChatMessage message : new ArrayList<>(pending.values())) {
                ChatDialog dialog = resolveChat(message.getSmackMessage());
                if (dialog != null) {
                    deliver(message, dialog);
                } else {
                    pending.values().remove(message);
                }
            }
        }
    }
}
