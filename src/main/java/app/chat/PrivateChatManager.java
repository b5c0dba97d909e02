/*
 * Receives one-to-one chat messages, their carbon copies and send errors, and turns them into
 * ChatMessageListener callbacks on the ChatCallbacks handler. getInstance keeps one manager per
 * connection in a weak map. The constructor attaches a single synchronous listener for chat,
 * group-chat and filtered error messages. handleStanza sorts each message. Errors become
 * onSendError calls, and sent carbons from this account are unwrapped. Chat states and displayed
 * or received markers are dropped, and the rest become onMessageReceived calls.
 */
package app.chat;

import com.quickblox.chat.model.QBChatMarkersExtension;
import com.quickblox.chat.model.QBChatMessage;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.carbons.packet.CarbonExtension;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;

import listener.ChatMessageListener;
import error.ErrorInfo;
import util.MessageUtils;

public class PrivateChatManager extends XmppChatManager {
   private static final Map instances = new WeakHashMap();
   private Set listeners = new CopyOnWriteArraySet();
   private final XMPPConnection xmppConnection;

   public PrivateChatManager(XMPPConnection connection) {
      super(connection);
      this.xmppConnection = connection;
      StanzaFilter chatFilter = MessageTypeFilter.CHAT;
      StanzaFilter groupChatFilter = MessageTypeFilter.GROUPCHAT;
      PrivateChatManager.ErrorMessageFilter errorFilter = new PrivateChatManager.ErrorMessageFilter();
      // A stanza reaches handleStanza if any one of the three filters accepts it.
      OrFilter filter = new OrFilter(chatFilter, groupChatFilter, errorFilter);
      StanzaListener listener = new StanzaListener() {
         @Override
         public void processStanza(Stanza stanza) {
            PrivateChatManager.this.handleStanza(stanza);
         }
      };
      connection.addSyncStanzaListener(listener, filter);
      // Registration happens here, not in getInstance, so a manager built through the public
      // constructor also becomes the cached one for its connection.
      instances.put(connection, new WeakReference(this));
   }

   /**
    * Synchronized so concurrent callers share one manager per connection. If the weak reference
    * has been cleared, a new manager is created.
    */
   static synchronized PrivateChatManager getInstance(XMPPConnection connection) {
      WeakReference ref = (WeakReference)instances.get(connection);
      PrivateChatManager existing = ref == null ? null : (PrivateChatManager)ref.get();
      PrivateChatManager manager;
      if(existing != null) {
         manager = existing;
      } else {
         manager = new PrivateChatManager(connection);
      }

      return manager;
   }

   private void handleStanza(Stanza stanza) {
      Message message = (Message)stanza;
      Runnable notifier;
      if(message.getType() == Message.Type.error) {
         // The message is converted once on the stanza thread. Each listener then gets the same
         // QBChatMessage and a new ErrorInfo built from the stanza's error.
         final QBChatMessage failedMessage = new QBChatMessage(message);
         final Message errorMessage = message;
         notifier = new Runnable() {
            @Override
            public void run() {
               Iterator iterator = PrivateChatManager.this.getListeners().iterator();

               while(iterator.hasNext()) {
                  String dialogId = failedMessage.getDialogId();
                  ErrorInfo errorInfo = new ErrorInfo(errorMessage.getError());
                  QBChatMessage chatMessage = failedMessage;
                  ((ChatMessageListener)iterator.next()).onSendError(dialogId, errorInfo, chatMessage, chatMessage.getSenderId());
               }

            }
         };
      } else {
         CarbonExtension carbon = (CarbonExtension)message.getExtension("urn:xmpp:carbons:2");
         // Only sent carbons are unwrapped, and only when they come from this account's bare JID;
         // a sent carbon from any other sender is dropped. Other messages, including received
         // carbons, continue unchanged.
         if(carbon != null && carbon.getDirection() == CarbonExtension.Direction.sent) {
            if(!this.isFromOwnAccount(message)) {
               return;
            }

            message = (Message)carbon.getForwarded().getForwardedStanza();
         }

         // Chat-state messages such as typing notifications produce no callback.
         if((ChatStateExtension)message.getExtension("http://jabber.org/protocol/chatstates") != null) {
            return;
         }

         QBChatMarkersExtension markers = (QBChatMarkersExtension)message.getExtension("urn:xmpp:chat-markers:0");
         if(markers != null) {
            QBChatMarkersExtension.ChatMarker marker = markers.getMarker();
            // Displayed and received markers produce no callback. A message with any other marker,
            // or with none, still reaches the listeners.
            if(marker == QBChatMarkersExtension.ChatMarker.displayed || marker == QBChatMarkersExtension.ChatMarker.received) {
               return;
            }
         }

         final QBChatMessage chatMessage = new QBChatMessage(message);
         final String dialogId = chatMessage.getDialogId();
         notifier = new Runnable() {
            @Override
            public void run() {
               Iterator iterator = PrivateChatManager.this.getListeners().iterator();

               while(iterator.hasNext()) {
                  ((ChatMessageListener)iterator.next()).onMessageReceived(dialogId, chatMessage, chatMessage.getSenderId());
               }

            }
         };
      }

      // Both branches end here, so every callback runs on the handler and not on the stanza
      // thread.
      ChatCallbacks.HANDLER.post(notifier);
   }

   public Collection getListeners() {
      return Collections.unmodifiableCollection(this.listeners);
   }

   /**
    * Compares bare JIDs ignoring case, so any resource of the logged-in user matches. A missing
    * sender, or a connection with no user yet, gives false.
    */
   private boolean isFromOwnAccount(Message message) {
      String from = message.getFrom() == null ? null : message.getFrom().toString();
      String user = this.xmppConnection.getUser() == null ? null : this.xmppConnection.getUser().toString();
      if(from == null || user == null) {
         return false;
      }

      return bareJid(from).equalsIgnoreCase(bareJid(user));
   }

   /**
    * Keeps the part before the first slash, so user@host/phone becomes user@host. A JID with no
    * slash is returned unchanged.
    */
   private static String bareJid(String jid) {
      int slash = jid.indexOf('/');
      return slash >= 0 ? jid.substring(0, slash) : jid;
   }

   /**
    * Accepts error messages that are neither MUC errors nor carry delay info. Room errors and
    * delayed errors therefore never reach onSendError from this manager.
    */
   private static class ErrorMessageFilter implements StanzaFilter {
      @Override
      public boolean accept(Stanza stanza) {
         boolean isMessage = stanza instanceof Message;
         boolean accepted = false;
         if(isMessage) {
            Message message = (Message)stanza;
            Message.Type type = message.getType();
            Message.Type errorType = Message.Type.error;
            if(type.equals(errorType) && !MessageUtils.isMucError(message) && !MessageUtils.hasDelayInfo(message)) {
               accepted = true;
            }
         }

         return accepted;
      }
   }
}
