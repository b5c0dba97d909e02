// Stand-in for QuickBlox's QBChatMessage (not served): a chat message over a Smack Message, with the dialog id in its "extraParams".
package com.quickblox.chat.model;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;

public class QBChatMessage {
    private final Message message;

    public QBChatMessage(Message message) {
        this.message = message;
    }

    public Message getSmackMessage() { return message; }

    public String getId() { return message.getStanzaId(); }

    public String getDialogId() {
        QBChatMessageExtension ext = message.getExtension(QBChatMessageExtension.ELEMENT, QBChatMessageExtension.NAMESPACE);
        return ext == null ? null : ext.getProperties().get("dialog_id");
    }

    /** The user id is the local part of the sender's JID up to its first '-'. */
    public Integer getSenderId() {
        Jid from = message.getFrom();
        if (from == null || from.getLocalpartOrNull() == null) {
            return null;
        }
        String local = from.getLocalpartOrNull().toString();
        try {
            return Integer.valueOf(local.split("-")[0]);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Message buildTypingStatusMessage(String recipient, Message.Type type, ChatState state) {
        Message msg = new Message(JidCreate.fromOrThrowUnchecked(recipient), type);
        msg.addExtension(new ChatStateExtension(state));
        return msg;
    }

    public static Message buildDeliveredOrReadStatusMessage(boolean delivered, Integer senderId, String messageId, String dialogId) {
        Message msg = new Message();
        msg.setType(Message.Type.chat);
        msg.addExtension(new QBChatMarkersExtension(delivered ? QBChatMarkersExtension.ChatMarker.received
                : QBChatMarkersExtension.ChatMarker.displayed, messageId));
        QBChatMessageExtension ext = new QBChatMessageExtension();
        if (dialogId != null) {
            ext.getProperties().put("dialog_id", dialogId);
        }
        if (senderId != null) {
            ext.getProperties().put("recipient_id", String.valueOf(senderId));
        }
        msg.addExtension(ext);
        return msg;
    }
}
