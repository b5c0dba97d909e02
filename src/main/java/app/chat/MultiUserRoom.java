package app.chat;

import com.quickblox.chat.model.QBChatMessage;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;

/** A group chat room: messages from its occupants reach the room's listeners. */
public class MultiUserRoom extends ChatDialog {
    private final GroupChatManager manager;
    private final MultiUserChat chat;
    private String subject;

    MultiUserRoom(GroupChatManager manager, String roomJid) {
        this.manager = manager;
        EntityBareJid jid = JidCreate.entityBareFromOrThrowUnchecked(roomJid);
        this.chat = MultiUserChatManager.getInstanceFor(manager.getConnection()).getMultiUserChat(jid);
    }

    /** A message the room sends itself (no occupant resource): a subject change or a room error. */
    static boolean isRoomMessage(Message message) {
        return message.getFrom() != null && message.getFrom().getResourceOrNull() == null;
    }

    void processMessage(Message message) {
        if (message.getSubject() != null) {
            subject = message.getSubject();
        }
    }

    void handleMessage(Message message) {
        if (message.getBody() != null) {
            manager.sendStatusForMessage(message);
            notifyMessage(new QBChatMessage(message));
        }
    }

    public String getSubject() {
        return subject;
    }

    public MultiUserChat getChat() {
        return chat;
    }

    public EntityBareJid getJid() {
        return chat.getRoom();
    }
}
