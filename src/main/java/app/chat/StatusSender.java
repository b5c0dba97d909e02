/*
 * Builds chat status stanzas (typing, delivered and read) with QBChatMessage's builders and sends
 * them on a connection the caller passes in. It keeps no state of its own. Typing and read sends
 * let connection errors propagate to the caller. Both delivered sends catch those errors and print
 * them.
 */
package app.chat;

import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBChatMessageExtension;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jxmpp.jid.Jid;

public class StatusSender {
   void sendTypingStatus(XMPPConnection connection, String recipient, Message.Type type, ChatState state) throws SmackException.NotConnectedException, InterruptedException {
      Message typingMessage = QBChatMessage.buildTypingStatusMessage(recipient, type, state);
      connection.sendStanza(typingMessage);
   }

   void sendDeliveredStatus(XMPPConnection connection, QBChatMessage message) {
      Message statusMessage = QBChatMessage.buildDeliveredOrReadStatusMessage(true, message.getSenderId(), message.getId(), message.getDialogId());

      try {
         connection.sendStanza(statusMessage);
      } catch (SmackException.NotConnectedException | InterruptedException e) {
         e.printStackTrace();
      }
   }

   /**
    * Works from a raw Smack message. If the sender is a room occupant JID, the sender id comes
    * from the occupant; otherwise it comes from the user JID. It stays null when the message has
    * no sender. The dialog id is read from the dialog_id property of the extraParams extension and
    * stays null if that extension or its properties are absent.
    */
   void sendDeliveredStatusForMessage(XMPPConnection connection, Message message) {
      Integer senderId = null;
      Jid from = message.getFrom();
      if(from != null) {
         JidUserResolver resolver = JidUserResolver.INSTANCE;
         if(resolver.isRoomOccupantJid(from)) {
            senderId = Integer.valueOf(resolver.getOccupantUserId(from));
         } else {
            senderId = resolver.getUserId(from);
         }
      }

      String dialogId = null;
      QBChatMessageExtension extension = (QBChatMessageExtension)message.getExtension("extraParams", "jabber:client");
      if(extension != null && extension.getProperties() != null) {
         dialogId = (String)extension.getProperties().get("dialog_id");
      }

      // true builds a delivered status here, as in sendDeliveredStatus; the read path passes
      // false.
      Message statusMessage = QBChatMessage.buildDeliveredOrReadStatusMessage(true, senderId, message.getStanzaId(), dialogId);

      try {
         connection.sendStanza(statusMessage);
      } catch (SmackException.NotConnectedException | InterruptedException e) {
         e.printStackTrace();
      }

   }

   /**
    * Takes the sender id, message id and dialog id from the message and passes them to the
    * four-argument form.
    */
   void sendReadStatus(XMPPConnection connection, QBChatMessage message) throws SmackException.NotConnectedException, InterruptedException {
      Integer senderId = message.getSenderId();
      String messageId = message.getId();
      String dialogId = message.getDialogId();
      this.sendReadStatus(connection, senderId, messageId, dialogId);
   }

   void sendReadStatus(XMPPConnection connection, Integer senderId, String messageId, String dialogId) throws SmackException.NotConnectedException, InterruptedException {
      connection.sendStanza(QBChatMessage.buildDeliveredOrReadStatusMessage(false, senderId, messageId, dialogId));
   }
}
