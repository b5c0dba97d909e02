/*
 * Receives QuickBlox chat messages per dialog id, and send failures with their ErrorInfo and
 * message.
 */
package listener;

import com.quickblox.chat.model.QBChatMessage;

import error.ErrorInfo;

public interface ChatMessageListener {
    void onMessageReceived(String dialogId, QBChatMessage message, Integer senderId);

    void onSendError(String dialogId, ErrorInfo error, QBChatMessage message, Integer senderId);
}
