/*
 * The members-server stand-in's video visits: the waiting room's handshake and polls (ready once the consult's provider
 * has joined), the heartbeat, and the consult's status, all from the consults of data/video_consults.json and what
 * happened to them here. The provider's side, which the app never calls: video/provider_joins and video/provider_ends
 * with a conference_id (e.g. GET /video/provider_joins?conference_id=consult-42).
 */
package membersserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class VideoRoutes {
    /** How often the app polls, in milliseconds. */
    private static final long PING_INTERVAL = 200;
    private static final String BASE = "http://localhost:" + MembersServer.PORT + "/";

    /** The consults by conference id, each with its "status". */
    private final Map<String, JsonObject> consults = new ConcurrentHashMap<>();
    /** Waiting and heartbeat tokens handed out, to their conference ids. */
    private final Map<String, String> waiting = new ConcurrentHashMap<>();
    private final Map<String, String> heartbeats = new ConcurrentHashMap<>();

    static void install(MembersServer server) throws java.io.IOException {
        VideoRoutes routes = new VideoRoutes();
        for (JsonElement consult : JsonParser.parseString(MembersServer.resource("data/video_consults.json")).getAsJsonArray()) {
            JsonObject copy = consult.getAsJsonObject().deepCopy();
            copy.addProperty("status", "Requested");
            routes.consults.put(copy.get("conference_id").getAsString(), copy);
        }
        server.on("video/waiting_handshake", call -> routes.handshake(call, "waiting_token", "video/waiting", routes.waiting));
        server.on("video/heartbeat_handshake", call -> routes.handshake(call, "heartbeat_token", "video/heartbeat", routes.heartbeats));
        server.on("video/waiting", call -> routes.poll(routes.waiting.get(field(call, "token")), "In Progress", "session_is_ready"));
        server.on("video/heartbeat", call -> routes.poll(routes.heartbeats.get(field(call, "token")), "In Progress", "in_session"));
        server.on("video/provider_joins", call -> routes.status(call.param("conference_id"), "In Progress"));
        server.on("video/provider_ends", call -> routes.status(call.param("conference_id"), "Completed"));
        server.on("consult_status", call -> MembersServer.signedIn(call, () -> routes.consultStatus(server, call)));
    }

    /** A handshake with the attendee's token: a token for the polls, where to poll and how often; {} for an unknown attendee. */
    private JsonObject handshake(MembersServer.Call call, String tokenKey, String pollPath, Map<String, String> tokens) {
        JsonObject answer = new JsonObject();
        String attendee = field(call, "token");
        JsonObject consult = consults.values().stream().filter(c -> c.get("attendee_token").getAsString().equals(attendee)).findFirst().orElse(null);
        if (consult == null) return answer;
        String token = UUID.randomUUID().toString();
        tokens.put(token, consult.get("conference_id").getAsString());
        answer.addProperty(tokenKey, token);
        answer.addProperty("url", BASE + pollPath);
        answer.addProperty("ping_interval", PING_INTERVAL);
        return answer;
    }

    /** A poll: the given state while the consult has that status, else "waiting"; 404 for a token not handed out. */
    private Object poll(String conferenceId, String status, String state) {
        JsonObject consult = conferenceId == null ? null : consults.get(conferenceId);
        if (consult == null) return new MembersServer.Reply(404, MembersServer.errors("Unknown token."));
        JsonObject answer = new JsonObject();
        answer.addProperty("state", status.equals(consult.get("status").getAsString()) ? state : "waiting");
        return answer;
    }

    private Object status(String conferenceId, String status) {
        JsonObject consult = conferenceId == null ? null : consults.get(conferenceId);
        if (consult == null) return new MembersServer.Reply(404, MembersServer.errors("Unknown conference."));
        consult.addProperty("status", status);
        return consult;
    }

    /** The signed-in member's video consult of that id: its status and the text the app shows for it; another consult's as ConsultRoutes holds it. */
    private Object consultStatus(MembersServer server, MembersServer.Call call) {
        String personId = call.member.get("person_id").getAsString();
        JsonObject consult = consults.values().stream()
                .filter(c -> c.get("consult_id").getAsString().equals(call.param("consultation_id")) && c.get("person_id").getAsString().equals(personId))
                .findFirst().orElse(null);
        if (consult == null) return ConsultRoutes.status(server, call);
        String status = consult.get("status").getAsString();
        JsonObject answer = new JsonObject();
        answer.add("consultation_id", consult.get("consult_id"));
        answer.addProperty("consult_status", status);
        answer.addProperty("status_text", switch (status) {
            case "Requested" -> consult.get("provider").getAsString() + " will join you shortly.";
            case "In Progress" -> consult.get("provider").getAsString() + " has joined.";
            default -> "Your visit has ended.";
        });
        return answer;
    }

    /** A field of a multipart form (the handshakes and polls send one), else of the parameters. */
    private static String field(MembersServer.Call call, String name) {
        Matcher part = Pattern.compile("name=\"" + Pattern.quote(name) + "\"[^\r\n]*\r\n(?:[^\r\n]+\r\n)*\r\n([^\r\n]*)\r\n")
                .matcher(new String(call.body, StandardCharsets.UTF_8));
        return part.find() ? part.group(1) : call.param(name);
    }
}
