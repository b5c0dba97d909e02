/*
 * Routes incoming group-chat messages and room error messages to per-room MultiUserRoom objects,
 * and sends outgoing room messages and read, delivered and typing statuses. getInstance keeps one
 * manager per connection. The constructor installs the stanza listeners and records the manager in
 * the weak instances map. handleStanza finds the bare room JID, looks up or creates the room in
 * the shared rooms map and passes the message to it; observers are notified on the ChatCallbacks
 * handler when a room is first seen. Outgoing messages go from deliver to sendGroupMessage, which
 * sends them on the room's MultiUserChat and then tracks them.
 */
package app.chat;

import android.text.TextUtils;

import com.quickblox.chat.model.QBChatMessage;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class GroupChatManager extends PendingMessageTracker {
   /**
    * Maps a bare room JID string to its MultiUserRoom. The constructor wraps it as a synchronized
    * map because both stanza listeners, one of them asynchronous, can add rooms to it.
    */
   private Map rooms;
   /**
    * Keys are connections held weakly and values are weak references to managers, so no entry
    * keeps a connection or a manager alive.
    */
   private static final Map instances = new WeakHashMap();
   protected StatusSender statusSender;
   /**
    * A copy-on-write set, so getObservers callers iterate over a stable snapshot even if observers
    * change during the loop.
    */
   private Set observers = new CopyOnWriteArraySet();

   private GroupChatManager(XMPPConnection connection) {
      super(connection);
      this.rooms = Collections.synchronizedMap(new HashMap());
      StanzaFilter groupChatFilter = MessageTypeFilter.GROUPCHAT;
      StanzaListener listener = new StanzaListener() {
         @Override
         public void processStanza(Stanza stanza) {
            GroupChatManager.this.handleStanza(stanza);
         }
      };
      // Group-chat messages are handled synchronously on the connection's stanza processing path.
      connection.addSyncStanzaListener(listener, groupChatFilter);
      StanzaFilter errorFilter = MessageTypeFilter.ERROR;
      listener = new StanzaListener() {
         @Override
         public void processStanza(Stanza stanza) {
            JidUserResolver resolver = JidUserResolver.INSTANCE;
            // Error messages from any sender reach this listener. Only those whose sender is a
            // room JID are routed to rooms; the rest are ignored here.
            if(resolver.isRoomJid(stanza.getFrom())) {
               GroupChatManager.this.handleStanza(stanza);
            }

         }
      };
      connection.addAsyncStanzaListener(listener, errorFilter);
      instances.put(connection, new WeakReference(this));
      this.statusSender = new StatusSender();
   }

   /**
    * Synchronized so two callers for the same connection can't both miss the cache and create two
    * managers. It returns the cached manager while its weak reference is still set. Otherwise it
    * builds a new one, which registers itself in the constructor.
    */
   static synchronized GroupChatManager getInstance(XMPPConnection connection) {
      WeakReference ref = (WeakReference)instances.get(connection);
      GroupChatManager existing = ref == null ? null : (GroupChatManager)ref.get();
      GroupChatManager manager;
      if(existing != null) {
         manager = existing;
      } else {
         manager = new GroupChatManager(connection);
      }

      return manager;
   }

   /**
    * Drops the resource from the sender, so a sender of the form room@host/nick becomes room@host,
    * which is the key used in rooms. A room is created and registered on first contact. Messages
    * that MultiUserRoom.isRoomMessage accepts go to processMessage and return early; all others go
    * to handleMessage. Observers learn of a new room only when its first message is not a room
    * message.
    */
   private void handleStanza(Stanza stanza) {
      Message message = (Message)stanza;
      String roomJid;
      if(message.getFrom().toString().contains("/")) {
         roomJid = message.getFrom().toString().split("/")[0];
      } else {
         roomJid = message.getFrom().toString();
      }

      MultiUserRoom room = this.findRoom(roomJid);
      if(room == null) {
         room = this.createRoom(roomJid);
         this.registerRoom(room, roomJid);
         if(MultiUserRoom.isRoomMessage(message)) {
            room.processMessage(message);
            return;
         }

         final MultiUserRoom created = room;
         // Observer callbacks are posted to the handler instead of running on the stanza thread.
         // The room is already in rooms before they run.
         ChatCallbacks.HANDLER.post(new Runnable() {
            @Override
            public void run() {
               Iterator iterator = GroupChatManager.this.getObservers().iterator();
               while(iterator.hasNext()) {
                  ((RoomObserver)iterator.next()).onRoomCreated(created);
               }

            }
         });
      } else if(MultiUserRoom.isRoomMessage(message)) {
         room.processMessage(message);
         return;
      }

      room.handleMessage(message);
   }

   /**
    * Clears the joined state of each room chat that is currently joined. The loop holds the rooms
    * lock, which a synchronized map requires while its entry set is walked, so no room can be
    * added during the loop.
    */
   public void markRoomsNotJoined() {
      synchronized(this.rooms) {
         Iterator iterator = this.rooms.entrySet().iterator();

         while(true) {
            if(!iterator.hasNext()) {
               return;
            }

            Map.Entry entry = (Map.Entry)iterator.next();
            MultiUserChat chat = ((MultiUserRoom)entry.getValue()).getChat();
            if(chat != null && chat.isJoined()) {
               try {
                  // Resets the chat's joined state through reflection: isJoined() is true while
                  // the chat holds its own occupant JID
                  Field joinedField = MultiUserChat.class.getDeclaredField("myRoomJid");
                  joinedField.setAccessible(true);
                  joinedField.set(chat, null);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         }
      }
   }

   @Override
   protected StanzaFilter createFilter() {
      return MessageTypeFilter.GROUPCHAT;
   }

   @Override
   protected ChatDialog resolveChat(Message message) {
      return this.getRoomByRecipient(message);
   }

   @Override
   protected void deliver(QBChatMessage message, ChatDialog dialog) throws SmackException.NotConnectedException, InterruptedException {
      this.sendGroupMessage(message, (MultiUserRoom)dialog);
   }

   protected void sendReadStatus(QBChatMessage message) throws SmackException.NotConnectedException, InterruptedException {
      this.statusSender.sendReadStatus(this.getConnection(), message);
   }

   /**
    * Addresses the message to the room and sets the groupchat type before sending. trackMessage
    * runs only after sendMessage returns, so a send that throws is never tracked.
    */
   protected void sendGroupMessage(QBChatMessage message, MultiUserRoom room) throws SmackException.NotConnectedException, InterruptedException {
      Message smackMessage = message.getSmackMessage();
      smackMessage.setTo(room.getJid());
      Message.Type groupChatType = Message.Type.groupchat;
      smackMessage.setType(groupChatType);
      room.getChat().sendMessage(smackMessage);
      this.trackMessage(smackMessage, message);
   }

   void sendTypingStatus(String recipient, Message.Type type, ChatState state) throws SmackException.NotConnectedException, InterruptedException {
      this.statusSender.sendTypingStatus(this.getConnection(), recipient, type, state);
   }

   void registerRoom(MultiUserRoom room, String roomJid) {
      this.rooms.put(roomJid, room);
   }

   void sendDeliveredStatus(QBChatMessage message) {
      this.statusSender.sendDeliveredStatus(this.getConnection(), message);
   }

   protected MultiUserRoom getRoomByRecipient(Message message) {
      return (MultiUserRoom)this.rooms.get(String.valueOf(message.getTo()));
   }

   /**
    * Rejects a null or empty JID. Otherwise it builds a room bound to this manager and registers
    * it, replacing any room already stored under that JID.
    */
   public MultiUserRoom createRoom(String roomJid) {
      if(TextUtils.isEmpty(roomJid)) {
         throw new IllegalArgumentException("Room name and jid can\'t be null or empty");
      } else {
         MultiUserRoom room = new MultiUserRoom(this, roomJid);
         this.registerRoom(room, roomJid);
         return room;
      }
   }

   void sendStatusForMessage(Message message) {
      this.statusSender.sendDeliveredStatusForMessage(this.getConnection(), message);
   }

   public MultiUserRoom findRoom(String roomJid) {
      return (MultiUserRoom)this.rooms.get(roomJid);
   }

   /**
    * Callers get a read-only view that still reflects later changes to observers.
    */
   public Collection getObservers() {
      return Collections.unmodifiableCollection(this.observers);
   }
}
