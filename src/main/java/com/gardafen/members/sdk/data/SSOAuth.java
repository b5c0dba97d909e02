/*
 * A persisted row holding one authentication string. The JSON constructor fills it by serializing
 * the given object.
 */
package com.gardafen.members.sdk.data;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONObject;

@Table(name = "sso_auth")
@Instrumented
public final class SSOAuth extends Model {
    @Column(name = "authentication")
    public String authentication;

    public SSOAuth() {
        super();
    }

    public SSOAuth(JSONObject obj) {
        super();
        // For any non-null obj the instanceof test is true, so the string comes from the
        // instrumented JSONObject toString.
        authentication = !(obj instanceof JSONObject) ? obj.toString() : JSONObjectInstrumentation.toString(obj);
    }
}
