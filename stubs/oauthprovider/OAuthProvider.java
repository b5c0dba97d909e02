/*
 * Stand-in for the OAuth provider that the appAuth action signs in with, which can't be had here: the clients of
 * data/clients.json; an authorization page (GET authorize) that answers a registered client's request with a one-time
 * code for the request's state, redirecting to its redirect_uri; and a token endpoint (POST token, grant_type
 * authorization_code) that issues an access token for that code (checking client, redirect and PKCE verifier).
 * Served under /oauthprovider/ by the members-server stand-in's HttpServer.
 */
package oauthprovider;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class OAuthProvider {
    public static final String PREFIX = "/oauthprovider/";

    /** Registered clients by client_id. */
    public final Map<String, JsonObject> clients = new ConcurrentHashMap<>();
    /** Codes not yet exchanged: code to its request (client_id, redirect_uri, scope, state, code_challenge, method). */
    public final Map<String, Map<String, String>> codes = new ConcurrentHashMap<>();
    /** Issued access tokens: token to the client and scope it was issued for. */
    public final Map<String, Map<String, String>> tokens = new ConcurrentHashMap<>();

    public OAuthProvider() throws IOException {
        try (InputStream in = OAuthProvider.class.getResourceAsStream("data/clients.json")) {
            if (in == null) throw new IOException("no data/clients.json beside the OAuth provider");
            for (JsonElement client : JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray()) {
                clients.put(client.getAsJsonObject().get("client_id").getAsString(), client.getAsJsonObject());
            }
        }
    }

    /** Serves one request under PREFIX. */
    public void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        if (path.equals("authorize")) {
            String redirect = authorize(params);
            if (redirect == null) {
                send(exchange, 400, "text/plain", "Unknown client or redirect_uri, or response_type is not code");
                return;
            }
            exchange.getResponseHeaders().add("Location", redirect);
            send(exchange, 302, "text/plain", "Signed in: continue to " + redirect);
        } else if (path.equals("token") && exchange.getRequestMethod().equals("POST")) {
            JsonObject answer = token(params);
            send(exchange, answer.has("error") ? 400 : 200, "application/json", answer.toString());
        } else {
            send(exchange, 404, "text/plain", "No such page: " + path);
        }
    }

    /** The redirect that answers an authorization request with a fresh code for its state, else null for a bad request. */
    public String authorize(Map<String, String> request) {
        JsonObject client = clients.get(String.valueOf(request.get("client_id")));
        String redirectUri = request.get("redirect_uri");
        if (client == null || !"code".equals(request.get("response_type")) || redirectUri == null
                || !client.getAsJsonArray("redirect_uris").contains(new com.google.gson.JsonPrimitive(redirectUri))) return null;
        // The code is issued at once, with no sign-in or consent step, unlike a real OAuth
        // provider, which first authenticates the user at its authorization page before it
        // redirects back with a code.
        String code = UUID.randomUUID().toString();
        // A code here has no lifetime and stays valid until it is exchanged, whereas OAuth
        // providers let an unused authorization code expire after a short time.
        codes.put(code, new HashMap<>(request));
        String redirect = redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + encode(code);
        return request.get("state") == null ? redirect : redirect + "&state=" + encode(request.get("state"));
    }

    /** Exchanges an authorization code (once) for an access token, or answers the OAuth error. */
    public JsonObject token(Map<String, String> request) {
        JsonObject answer = new JsonObject();
        if (!"authorization_code".equals(request.get("grant_type"))) {
            answer.addProperty("error", "unsupported_grant_type");
            return answer;
        }
        Map<String, String> granted = request.get("code") == null ? null : codes.remove(request.get("code"));
        if (granted == null || !granted.get("client_id").equals(request.get("client_id"))
                || !granted.get("redirect_uri").equals(request.get("redirect_uri")) || !verifierMatches(granted, request.get("code_verifier"))) {
            answer.addProperty("error", "invalid_grant");
            return answer;
        }
        String token = UUID.randomUUID().toString();
        Map<String, String> issued = new HashMap<>();
        issued.put("client_id", granted.get("client_id"));
        issued.put("scope", granted.getOrDefault("scope", ""));
        tokens.put(token, issued);
        answer.addProperty("access_token", token);
        answer.addProperty("token_type", "Bearer");
        answer.addProperty("expires_in", 3600);
        answer.addProperty("scope", issued.get("scope"));
        return answer;
    }

    private static boolean verifierMatches(Map<String, String> granted, String verifier) {
        String challenge = granted.get("code_challenge");
        if (challenge == null) return true;
        if (verifier == null) return false;
        if (!"S256".equals(granted.get("code_challenge_method"))) return challenge.equals(verifier);
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return challenge.equals(Base64.getUrlEncoder().withoutPadding().encodeToString(hash));
        } catch (Exception e) {
            return false;
        }
    }

    private static Map<String, String> form(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) return params;
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
