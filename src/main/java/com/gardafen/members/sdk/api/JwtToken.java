/*
 * Keeps the jwt_token value of a JSON response, or null when the key is missing.
 */
package com.gardafen.members.sdk.api;

import org.json.JSONObject;

public class JwtToken {
    public final String token;

    public JwtToken(JSONObject json) {
        this.token = json.optString("jwt_token", null);
    }
}
