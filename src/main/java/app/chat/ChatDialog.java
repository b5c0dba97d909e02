package app.chat;

import com.quickblox.chat.model.QBChatMessage;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import listener.ChatMessageListener;

/** A conversation: its incoming messages go to its listeners on the main thread. */
public abstract class ChatDialog {
    private final Set<ChatMessageListener> listeners = new CopyOnWriteArraySet<>();

    public void addMessageListener(ChatMessageListener listener) {
        listeners.add(listener);
    }


    protected void notifyMessage(final QBChatMessage message) {
        ChatCallbacks.HANDLER.post(() -> {
            for (ChatMessageListener l : listeners) {
                l.onMessageReceived(message.getDialogId(), message, message.getSenderId());
            }
        });
    }
}
