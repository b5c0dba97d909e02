package app.videoroom;

import org.json.JSONObject;

/**
 * Defines the information you'd need to pass to OpenTok to join an
 * active OT session, which is an API key, a session id, and a token.
 */
public class SessionInfo {

    private String sessionId;
    private String token;
    private String apiKey;

    private JSONObject rawJson;
    private String jwt;

    public SessionInfo(String apiKey, String sessionId, String token){
        this.apiKey = apiKey;
        this.sessionId = sessionId;
        this.token = token;
    }

    /**
     * Used only by fromJson so that the raw JSON and its jwt are kept together.
     */
    private SessionInfo(String apiKey, String sessionId, String token, JSONObject rawJson){
        this(apiKey, sessionId, token);
        this.rawJson = rawJson;

        // extract the JWT as well
        this.jwt = rawJson.optString("jwt");
    }

    public String getJwt() {
        return jwt;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getToken() {
        return token;
    }

    /**
     * Creates a new SessionInfo object from a
     * JSON object, expects the object to include
     * an apiKey, sessionId and token field.
     *
     * A null result will be returned if any
     * of these fields is missing or empty.
     */
    public static SessionInfo fromJson(JSONObject obj){
        String apiKey = obj.optString("apiKey");
        String sessionId = obj.optString("sessionId");
        String token = obj.optString("token");

        // All three fields are required; empty and missing values are treated the same.
        if(apiKey.isEmpty() || sessionId.isEmpty() || token.isEmpty()){
            return null;
        }
        return new SessionInfo(apiKey, sessionId, token, obj);
    }
}
