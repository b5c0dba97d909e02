/*
 * Stand-in for the members server (the SDK's backend at baseUrlDefault), which can't be had here: a JDK HttpServer
 * holding the members of data/members.json, answering the app's settings and screen downloads (the app's own screen
 * definitions, Screens/ on its class path), the sign-in, and what forms send (stored per member and answered back).
 * Jobs add their own routes with on(path, handler).
 */
package membersserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MembersServer implements AutoCloseable {
    /** One request: its method, path (no leading slash), parameters (JSON body, form or query), raw body and signed-in member. */
    public static final class Call {
        public final String method;
        public final String path;
        public final JsonObject params;
        public final byte[] body;
        public final String contentType;
        /** The member whose token the request carries, else null. */
        public final JsonObject member;

        Call(String method, String path, JsonObject params, byte[] body, String contentType, JsonObject member) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.body = body;
            this.contentType = contentType;
            this.member = member;
        }

        public String param(String name) {
            JsonElement value = params.get(name);
            return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
        }
    }

    /** Answers a call: a JSON body, a Reply for another status, or a file's bytes. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** An answer with its own HTTP status. */
    public static final class Reply {
        final int status;
        final JsonElement body;

        public Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    public static final int PORT = 8080;
    /** The page a signed-in member lands on (the app's home page). */
    public static final String HOME_SCREEN = "QuadaZaHome";
    private static final Gson GSON = new Gson();

    /** Members by person_id, as data/members.json holds them (with their passwords). */
    public final Map<String, JsonObject> members = new ConcurrentHashMap<>();
    /** What each member's forms sent: person_id to path to the records, in order. */
    public final Map<String, Map<String, JsonArray>> records = new ConcurrentHashMap<>();
    /** Each request as "METHOD /path". */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final JsonObject settings;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final HttpServer server;

    public static void main(String[] args) throws Exception {
        MembersServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("members server on http://localhost:" + server.server.getAddress().getPort()
                + ", members: " + server.members.values().stream().map(m -> m.get("email").getAsString()).toList());
    }

    /** Starts on localhost at the given port; another run on this machine may hold it a while, so this waits for it. */
    public static MembersServer start(int port) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return new MembersServer(HttpServer.create(new InetSocketAddress("localhost", port), 0));
            } catch (BindException e) {
                if (i == 600) throw e;
                Thread.sleep(200);
            }
        }
    }

    private MembersServer(HttpServer server) throws IOException {
        this.server = server;
        for (JsonElement member : JsonParser.parseString(resource("data/members.json")).getAsJsonArray()) {
            members.put(member.getAsJsonObject().get("person_id").getAsString(), member.getAsJsonObject());
        }
        settings = JsonParser.parseString(resource("data/settings.json")).getAsJsonObject();
        on("settings", call -> settings);
        on("screens/background_download", call -> screens(loadScreens()));
        on("screens/logged_in_background_download", call -> signedIn(call, () -> screens(loadScreens())));
        on("authentication/login", this::signIn);
        ConsultRoutes.install(this);
        AccountRoutes.install(this);
        ChatRoutes.install(this);
        FieldRoutes.install(this);
        IdentityRoutes.install(this, server);
        VideoRoutes.install(this);
        CareRoutes.install(this);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Routes a path (no leading slash) to its handler; a later route for the same path replaces the earlier. */
    public void on(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** The records a member's forms sent to a path. */
    public JsonArray records(String personId, String path) {
        return records.computeIfAbsent(personId, id -> new ConcurrentHashMap<>()).computeIfAbsent(path, p -> new JsonArray());
    }

    /** The member of that e-mail, else null. */
    public JsonObject member(String email) {
        return members.values().stream().filter(m -> email.equalsIgnoreCase(m.get("email").getAsString())).findFirst().orElse(null);
    }

    /** What a signed-in member's call answers; without a valid token, 401. */
    public static Object signedIn(Call call, java.util.concurrent.Callable<Object> answer) throws Exception {
        if (call.member == null) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "Please sign in again.");
            return new Reply(401, error);
        }
        return answer.call();
    }

    /** An answer that shows its errors. */
    public static JsonObject errors(String... messages) {
        JsonObject answer = new JsonObject();
        answer.add("errors", GSON.toJsonTree(messages));
        return answer;
    }

    /** An answer whose response_data holds the value under the key. */
    public static JsonObject responseData(String key, JsonElement value) {
        JsonObject data = new JsonObject();
        data.add(key, value);
        JsonObject answer = new JsonObject();
        answer.add("response_data", data);
        return answer;
    }

    /** The member as the app reads it: no password. */
    public static JsonObject memberView(JsonObject member) {
        JsonObject view = member.deepCopy();
        view.remove("password");
        return view;
    }

    /** The app's own screen definition of that name (Screens/ on the class path), else null. */
    public JsonObject screen(String name) throws IOException {
        for (JsonObject screen : loadScreens()) {
            if (name.equals(screen.get("name").getAsString())) return screen;
        }
        return null;
    }

    /** An answer that opens the named screen. */
    public JsonObject opens(String name) throws IOException {
        JsonArray list = new JsonArray();
        list.add(screen(name));
        JsonObject answer = new JsonObject();
        answer.add("screens", list);
        return answer;
    }

    private Object signIn(Call call) throws IOException {
        String email = call.param("email") != null ? call.param("email") : call.param("username");
        JsonObject member = email == null ? null : member(email);
        if (member == null || !member.get("password").getAsString().equals(call.param("password"))) {
            return errors("Invalid username and/or password.");
        }
        String token = UUID.randomUUID().toString();
        String personId = member.get("person_id").getAsString();
        tokens.put(token, personId);
        JsonObject authentication = new JsonObject();
        authentication.addProperty("person_id", personId);
        authentication.addProperty("authentication_token", token);
        JsonObject data = new JsonObject();
        data.add("authentication", authentication);
        data.add("member", memberView(member));
        JsonObject answer = opens(HOME_SCREEN);
        answer.add("response_data", data);
        return answer;
    }

    /** Any other call of a signed-in member: a POST stores what it sent, and the path's records answer. */
    private Object stored(Call call) throws Exception {
        return signedIn(call, () -> {
            JsonArray list = records(call.member.get("person_id").getAsString(), call.path);
            if (!"GET".equals(call.method)) {
                JsonObject record = call.params.deepCopy();
                record.remove("user_data");
                list.add(record);
            }
            return responseData("records", list);
        });
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement answer;
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            requests.add(exchange.getRequestMethod() + " /" + path);
            JsonObject params = new JsonObject();
            addForm(params, exchange.getRequestURI().getRawQuery());
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                JsonParser.parseString(text).getAsJsonObject().entrySet().forEach(e -> params.add(e.getKey(), e.getValue()));
            } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                addForm(params, text);
            }
            Call call = new Call(exchange.getRequestMethod(), path, params, body, type, signedInMember(exchange.getRequestHeaders().getFirst("Authorization")));
            Handler handler = routes.getOrDefault(path, this::stored);
            Object result = handler.handle(call);
            if (result instanceof byte[]) {
                exchange.sendResponseHeaders(200, ((byte[]) result).length);
                exchange.getResponseBody().write((byte[]) result);
                exchange.close();
                return;
            } else if (result instanceof Reply) {
                status = ((Reply) result).status;
                answer = ((Reply) result).body;
            } else {
                answer = result instanceof JsonElement ? (JsonElement) result : GSON.toJsonTree(result);
            }
        } catch (Exception e) {
            status = 500;
            JsonObject error = new JsonObject();
            error.addProperty("error", String.valueOf(e));
            answer = error;
        }
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** The member of a basic "person_id:token" authorization, else null. */
    private JsonObject signedInMember(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) return null;
        String[] pair = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        return pair.length == 2 && pair[0].equals(tokens.get(pair[1])) ? members.get(pair[0]) : null;
    }

    private static void addForm(JsonObject params, String form) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            params.addProperty(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static JsonObject screens(List<JsonObject> screens) {
        JsonObject answer = new JsonObject();
        answer.add("screens", GSON.toJsonTree(screens));
        return answer;
    }

    /** The app's screen definitions: every .json under Screens/ on the class path. */
    private static List<JsonObject> loadScreens() throws IOException {
        List<JsonObject> screens = new ArrayList<>();
        URL folder = MembersServer.class.getClassLoader().getResource("Screens");
        if (folder == null) return screens;
        try (var files = Files.walk(new File(URLDecoder.decode(folder.getPath(), StandardCharsets.UTF_8)).toPath())) {
            for (var file : (Iterable<java.nio.file.Path>) files.filter(f -> f.toString().endsWith(".json")).sorted()::iterator) {
                screens.add(JsonParser.parseString(Files.readString(file)).getAsJsonObject());
            }
        }
        return screens;
    }

    /** A data file beside the members server, as text. */
    static String resource(String name) throws IOException {
        try (InputStream in = MembersServer.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException("no " + name + " beside the members server");
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
