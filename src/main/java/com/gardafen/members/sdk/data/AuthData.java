/*
 * Persists one authentication JSON object as text in the authdata column of auth_data; for any
 * non-null argument the instanceof test holds, so the text comes from
 * JSONObjectInstrumentation.toString.
 */
package com.gardafen.members.sdk.data;

import com.activeandroid.Model;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONObject;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "auth_data")
@Instrumented
public class AuthData extends Model {
    @Column(name = "authdata")
    public String authData;

    public AuthData() {
    }

    public AuthData(JSONObject jSONObject) {
        this.authData = !(jSONObject instanceof JSONObject) ? jSONObject.toString() : JSONObjectInstrumentation.toString(jSONObject);
    }
}
