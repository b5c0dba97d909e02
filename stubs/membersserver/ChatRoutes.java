/*
 * The members server's chat calls (stand-in): the chat prompt's answers, and the message rooms (the care team's room
 * and the health assistant's) that the app opens, sends to, fetches from and asks a live agent of; a message sent to
 * a room is published to the room's channel on the PubNub stand-in (pubnubserver.PubNubServer).
 */
package membersserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import pubnubserver.PubNubServer;

final class ChatRoutes {
    static final String SUBSCRIBE_KEY = "members-subscribe-key";
    private static final String ROOM = "MessageRoom";
    private static final String ASSISTANT = "HealthAssistant";
    private static final String NURSE = "Nurse";
    private static final String MEMBER = "TDFieldOptionRight";

    /** A member's message room: its screen (MessageRoom or HealthAssistant), channel and whether an agent is in. */
    private static final class Room {
        final int id;
        final String personId;
        final String screen;
        final String channel;
        final String auth = java.util.UUID.randomUUID().toString();
        boolean agentActive;
        /** How many of the room's messages the member has been answered by a fetch. */
        int read;

        Room(int id, String personId, String screen) {
            this.id = id;
            this.personId = personId;
            this.screen = screen;
            this.channel = "message-room-" + id;
        }
    }

    private final MembersServer server;
    private final Map<Integer, Room> rooms = new ConcurrentHashMap<>();

    private ChatRoutes(MembersServer server) {
        this.server = server;
    }

    static void install(MembersServer s) {
        ChatRoutes chat = new ChatRoutes(s);
        s.on("chat/prompt", call -> MembersServer.signedIn(call, () -> chat.prompt(call)));
        s.on("message_rooms/open", call -> MembersServer.signedIn(call, () -> chat.open(call, ROOM)));
        s.on("health_assistant/open", call -> MembersServer.signedIn(call, () -> chat.open(call, ASSISTANT)));
        s.on("message_rooms/send", call -> MembersServer.signedIn(call, () -> chat.send(call)));
        s.on("message_rooms/messages", call -> MembersServer.signedIn(call, () -> chat.messages(chat.room(call, ROOM))));
        s.on("message_rooms/request_session", call -> MembersServer.signedIn(call, () -> chat.requestSession(call)));
        s.on("message_rooms/close", call -> MembersServer.signedIn(call, () -> chat.close(call)));
    }

    /** The chat prompt: the answer fills the placeholder the app sent the id of, and carries the topic as context. */
    private JsonObject prompt(MembersServer.Call call) {
        String message = call.param("message");
        if (message == null || message.isBlank()) return MembersServer.errors("Please type a question.");
        String chat = call.param("chat") == null ? "chat" : call.param("chat");
        JsonArray sent = server.records(call.member.get("person_id").getAsString(), "chat/" + chat);
        JsonObject record = new JsonObject();
        record.addProperty("message", message);
        sent.add(record);
        JsonElement context = call.params.get("context");
        String earlier = context != null && context.isJsonObject() && context.getAsJsonObject().has("topic")
                ? context.getAsJsonObject().get("topic").getAsString() : null;
        String answer = "You said \u201c" + message + "\u201d" + (earlier == null ? "" : ", after \u201c" + earlier + "\u201d")
                + ". That is message " + sent.size() + " in this chat.";
        JsonObject data = new JsonObject();
        data.addProperty("response_field_id", call.param("response_field_id"));
        JsonObject next = new JsonObject();
        next.addProperty("topic", message);
        data.add("context", next);
        JsonObject field = new JsonObject();
        field.addProperty("name", "answer-" + sent.size());
        field.addProperty("type", "chatBubble");
        field.addProperty("title", answer);
        field.add("data", data);
        return fields(field);
    }

    /** Opens the member's room on its screen: the room's channel to subscribe to, and its id on each of its calls. */
    private JsonObject open(MembersServer.Call call, String screen) throws Exception {
        Room room = roomOf(call.member.get("person_id").getAsString(), screen);
        PubNubServer.running();
        JsonObject answer = server.opens(screen);
        JsonObject definition = answer.getAsJsonArray("screens").get(0).getAsJsonObject();
        addRoomId(definition, room.id);
        JsonObject data = definition.getAsJsonObject("data");
        JsonObject auth = new JsonObject();
        auth.addProperty("auth", room.auth);
        auth.addProperty("pubnub_subscribe_key", SUBSCRIBE_KEY);
        auth.addProperty("channel_name", room.channel);
        data.add("websocket_auth", auth);
        if (screen.equals(ASSISTANT)) {
            data.addProperty("rendaVanStatus", room.agentActive ? "is_active" : "not_requested");
            JsonObject params = new JsonObject();
            params.addProperty("message_room_id", room.id);
            data.add("create_message_params", params);
        }
        return answer;
    }

    /**
     * A member's message: stored in the room; published to its channel, except in the health assistant before an
     * agent is in, where the assistant answers at once.
     */
    private JsonObject send(MembersServer.Call call) throws Exception {
        Room room = room(call, call.param("from_health_assistant") == null ? ROOM : ASSISTANT);
        String text = call.param("message");
        if (text == null || text.isBlank()) return MembersServer.errors("Please type a message.");
        JsonObject sent = add(room, text, true, null);
        JsonObject answer = new JsonObject();
        answer.addProperty("message_room_id", room.id);
        if (room.screen.equals(ASSISTANT) && !room.agentActive) {
            JsonArray list = new JsonArray();
            list.add(sent);
            list.add(add(room, "I noted \u201c" + text + "\u201d. A nurse can answer it: tap Talk to a nurse.", false, null));
            answer.add("fields", list);
        } else {
            PubNubServer.running().publish(room.channel, new JsonPrimitive(sent.get("name").getAsString()), call.member.get("person_id").getAsString());
        }
        return answer;
    }

    /** A live agent joins the room: the joining message carries the assistant's new status and its close dialog. */
    private JsonObject requestSession(MembersServer.Call call) throws Exception {
        Room room = room(call, ASSISTANT);
        room.agentActive = true;
        JsonObject status = new JsonObject();
        status.addProperty("rendaVanStatus", "is_active");
        status.add("closeDialog", server.screen(ASSISTANT).getAsJsonObject("data").get("closeDialog"));
        JsonObject answer = fields(add(room, "A nurse joined the chat.", false, status, "systemServiceMessage"));
        answer.addProperty("message_room_id", room.id);
        if (room.screen.equals(ROOM)) {
            long asked = 0;
            for (JsonElement e : server.records(room.personId, "message_rooms/" + room.id)) {
                if (e.getAsJsonObject().has("params")) asked++;
            }
            JsonObject greeting = add(room, "Hello, I see " + asked + " message(s) from you. Which shall we start with?", false, null);
            greeting.addProperty("sender", NURSE);
            PubNubServer.running().publish(room.channel, new JsonPrimitive(greeting.get("name").getAsString()), NURSE);
        }
        return answer;
    }

    private JsonObject close(MembersServer.Call call) {
        Room room = room(call, ASSISTANT);
        room.agentActive = false;
        add(room, "The nurse left the chat.", false, null, "systemServiceMessage");
        JsonObject answer = new JsonObject();
        answer.addProperty("message_room_id", room.id);
        return answer;
    }

    /**
     * The room's messages, oldest first: a day's label before its first message, a marker before the first of the
     * care team's messages the member hasn't been answered yet, the nurse's thumbnail before her messages, and after
     * her last message, when it is the room's last, the member's earlier messages as quick replies that send again.
     */
    private JsonObject messages(Room room) {
        JsonArray records = server.records(room.personId, "message_rooms/" + room.id);
        JsonArray fields = new JsonArray();
        String day = null;
        boolean marked = false;
        JsonArray replies = new JsonArray();
        for (int i = 0; i < records.size(); i++) {
            JsonObject record = records.get(i).getAsJsonObject();
            String sent = record.get("sent").getAsString().substring(0, 10);
            if (!sent.equals(day)) {
                day = sent;
                fields.add(field("day-" + day, "dateDelimiter", java.time.LocalDate.parse(day)
                        .format(java.time.format.DateTimeFormatter.ofPattern("EEEE, MMMM d", java.util.Locale.US))));
            }
            String sender = record.has("sender") ? record.get("sender").getAsString() : null;
            if (sender != null && i >= room.read && !marked) {
                marked = true;
                fields.add(field("unread-" + i, "unread_message", (records.size() - i) + " new"));
            }
            if (sender != null) fields.add(field("thumbnail-" + i, "personThumbnail", sender));
            fields.add(record);
            String text = record.get("title").getAsString();
            if (record.has("params") && !replies.contains(new JsonPrimitive(text))) replies.add(text);
            if (sender != null && i == records.size() - 1 && replies.size() > 0) {
                JsonObject chips = field("replies-" + i, "suggestionChips", null);
                JsonArray options = new JsonArray();
                for (JsonElement reply : replies) {
                    JsonObject data = new JsonObject();
                    data.add("message", reply);
                    data.addProperty("message_room_id", room.id);
                    JsonObject action = new JsonObject();
                    action.addProperty("type", "url");
                    action.addProperty("value", "message_rooms/send");
                    action.add("data", data);
                    JsonObject option = new JsonObject();
                    option.add("text", reply);
                    option.add("action", action);
                    options.add(option);
                }
                chips.add("options", options);
                fields.add(chips);
            }
        }
        room.read = records.size();
        JsonObject answer = new JsonObject();
        answer.addProperty("message_room_id", room.id);
        answer.add("fields", fields);
        return answer;
    }

    private static JsonObject field(String name, String type, String title) {
        JsonObject field = new JsonObject();
        field.addProperty("name", name);
        field.addProperty("type", type);
        if (title != null) field.addProperty("title", title);
        return field;
    }

    /** The member's room that the call names (message_room_id), else the member's room of that screen. */
    private Room room(MembersServer.Call call, String screen) {
        String personId = call.member.get("person_id").getAsString();
        String id = call.param("message_room_id");
        Room named = id == null ? null : rooms.get((int) Double.parseDouble(id));
        return named != null && named.personId.equals(personId) ? named : roomOf(personId, screen);
    }

    private synchronized Room roomOf(String personId, String screen) {
        for (Room room : rooms.values()) {
            if (room.personId.equals(personId) && room.screen.equals(screen)) return room;
        }
        Room room = new Room(rooms.size() + 1, personId, screen);
        rooms.put(room.id, room);
        return room;
    }

    /** Stores a message of the room as the bubble the app shows (the member's on the right). */
    private JsonObject add(Room room, String text, boolean fromMember, JsonObject data) {
        return add(room, text, fromMember, data, "messageRoomBubble");
    }

    private JsonObject add(Room room, String text, boolean fromMember, JsonObject data, String type) {
        JsonArray list = server.records(room.personId, "message_rooms/" + room.id);
        JsonObject bubble = new JsonObject();
        bubble.addProperty("name", "message-" + (list.size() + 1));
        bubble.addProperty("type", type);
        bubble.addProperty("title", text);
        bubble.addProperty("sent", java.time.LocalDateTime.now().toString());
        if (fromMember) bubble.addProperty("params", MEMBER);
        if (data != null) bubble.add("data", data);
        list.add(bubble);
        return bubble;
    }

    /** Puts the room's id in the data of each of the screen's message-room actions. */
    private static void addRoomId(JsonElement element, int id) {
        if (element.isJsonArray()) {
            element.getAsJsonArray().forEach(e -> addRoomId(e, id));
        } else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            if (object.has("value") && object.get("value").isJsonPrimitive() && object.get("value").getAsString().startsWith("message_rooms/")) {
                if (!object.has("data")) object.add("data", new JsonObject());
                object.getAsJsonObject("data").addProperty("message_room_id", id);
            }
            object.entrySet().forEach(e -> addRoomId(e.getValue(), id));
        }
    }

    private static JsonObject fields(JsonObject field) {
        JsonArray list = new JsonArray();
        list.add(field);
        JsonObject answer = new JsonObject();
        answer.add("fields", list);
        return answer;
    }
}
