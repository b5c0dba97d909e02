/*
 * Stand-in for the identity service's API (the capture SDK's backend at ixsafen_api_base_url), which can't be had here:
 * the applicants of data/identity.json with their SDK tokens, the SDK configuration the capture's splash reads
 * (GET sdk/configurations), and the face videos the capture uploads (POST motion_captures, multipart "file"), stored per
 * applicant and answered with the uuid the app reads. Served under /ixsafen/ by the members-server stand-in's HttpServer.
 */
package identityservice;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class IdentityService {
    public static final String PREFIX = "/ixsafen/";

    /** Applicants by id, as data/identity.json holds them. */
    public final Map<String, JsonObject> applicants = new ConcurrentHashMap<>();
    /** The face videos uploaded per applicant id: uuid, size, sha256, inserted_at. */
    public final Map<String, List<JsonObject>> motionCaptures = new ConcurrentHashMap<>();
    private final JsonObject configuration;

    public IdentityService() throws IOException {
        JsonObject data;
        try (InputStream in = IdentityService.class.getResourceAsStream("data/identity.json")) {
            if (in == null) throw new IOException("no data/identity.json beside the identity service");
            data = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (JsonElement applicant : data.getAsJsonArray("applicants")) {
            applicants.put(applicant.getAsJsonObject().get("applicant_id").getAsString(), applicant.getAsJsonObject());
        }
        configuration = data.getAsJsonObject("sdk_configuration");
    }

    /** The face videos an applicant uploaded, in order. */
    public List<JsonObject> motionCaptures(String applicantId) {
        return motionCaptures.computeIfAbsent(applicantId, id -> new CopyOnWriteArrayList<>());
    }

    /** Serves one request under PREFIX. */
    public void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject answer;
        try {
            String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
            JsonObject applicant = applicant(exchange.getRequestHeaders().getFirst("Authorization"));
            if (applicant == null) {
                status = 401;
                answer = error("authorization_error", "Invalid token");
            } else if (path.equals("sdk/configurations") && exchange.getRequestMethod().equals("GET")) {
                answer = configuration;
            } else if (path.equals("motion_captures") && exchange.getRequestMethod().equals("POST")) {
                byte[] video = filePart(exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestBody().readAllBytes());
                if (video == null || video.length == 0) {
                    status = 422;
                    answer = error("validation_error", "The video file is missing or empty");
                } else {
                    answer = storeMotionCapture(applicant.get("applicant_id").getAsString(), video);
                }
            } else {
                status = 404;
                answer = error("not_found", "No such resource: " + path);
            }
        } catch (Exception e) {
            status = 500;
            answer = error("server_error", String.valueOf(e));
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private JsonObject storeMotionCapture(String applicantId, byte[] video) throws Exception {
        JsonObject capture = new JsonObject();
        capture.addProperty("uuid", UUID.randomUUID().toString());
        capture.addProperty("size", video.length);
        capture.addProperty("sha256", HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(video)));
        capture.addProperty("inserted_at", Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString());
        motionCaptures(applicantId).add(capture);
        JsonObject data = new JsonObject();
        data.addProperty("inserted_at", capture.get("inserted_at").getAsString());
        JsonObject answer = new JsonObject();
        answer.addProperty("uuid", capture.get("uuid").getAsString());
        answer.add("data", data);
        return answer;
    }

    /** The applicant whose SDK token a "Token token=..." authorization carries, else null. */
    private JsonObject applicant(String authorization) {
        if (authorization == null || !authorization.startsWith("Token token=")) return null;
        String token = authorization.substring("Token token=".length());
        return applicants.values().stream().filter(a -> a.get("sdk_token").getAsString().equals(token)).findFirst().orElse(null);
    }

    /** The bytes of the multipart body's part named "file", else null. */
    private static byte[] filePart(String contentType, byte[] body) {
        if (contentType == null || !contentType.contains("boundary=")) return null;
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0 || !part.substring(0, headersEnd).contains("name=\"file\"")) continue;
            String content = part.substring(headersEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            return content.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    private static JsonObject error(String type, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("type", type);
        error.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        return answer;
    }
}
