/*
 * Drives SdkCore.apiConfig, the client built during the app's start, against the server RunningApp
 * runs. The test expects a signed-in call to be accepted and stored, clearAuth to make the server
 * refuse with 401 and a sign-in message, and a closed server to give a 500 ApiError with the
 * translated error text. It also checks that a stored server URL overrides the built-in one after
 * a restart, and how toErrorPair maps response JSON to codes.
 */
package com.gardafen.members.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import app.ui.Translations;

import com.gardafen.members.sdk.AppPreferences;
import com.gardafen.members.sdk.SdkCore;
import com.quadaza.globalityhealth.RunningApp;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The API client the app builds at its start, against the members-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    /**
     * Wraps one parameter in the raw HashMap that makeApiCall takes. first tells success, and
     * second holds the response JSONObject or an ApiError.
     */
    private static Pair<Boolean, Object> call(ApiClient.HttpMethod method, String url, String key, String value) {
        HashMap params = new HashMap();
        params.put(key, value);
        return SdkCore.apiConfig.makeApiCall(method, url, params, false);
    }

    @Test
    public void theSignInsTokenSignsTheCallsThatFollowAndErrorsCarryTheirStatus() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            // Posted with a leading slash; the GET below, without one, finds the same record, so
            // both forms reach one endpoint.
            assertTrue(call(ApiClient.HttpMethod.POST, "/member/notes", "zip", "10001").first);
            assertEquals("10001", app.server.records("7", "member/notes").get(0).getAsJsonObject().get("zip").getAsString());
            // "a b" holds a space, so the query must be encoded for the call to go through.
            Pair<Boolean, Object> list = call(ApiClient.HttpMethod.GET, "member/notes", "term", "a b");
            assertEquals(1, ((JSONObject) list.second).getJSONObject("response_data").getJSONArray("records").length());

            SdkCore.apiConfig.clearAuth();
            Pair<Boolean, Object> refused = call(ApiClient.HttpMethod.POST, "member/notes", "zip", "10002");
            assertEquals(401, ((ApiError) refused.second).errorCode);
            assertEquals("Please sign in again.", ((ApiError) refused.second).message);
            // The refused post stored nothing, so the record count stays 1.
            assertEquals(1, app.server.records("7", "member/notes").size());

            // With the server closed the call fails at the connection. The client reports that as
            // code 500 with the generic translated error.
            app.server.close();
            Pair<Boolean, Object> failed = call(ApiClient.HttpMethod.POST, "member/notes", "zip", "10003");
            assertFalse(failed.first);
            assertEquals(500, ((ApiError) failed.second).errorCode);
            assertEquals(Translations.getErrorMessage(), ((ApiError) failed.second).message);
        }
    }

    @Test
    public void aStoredServerWinsOverTheResourceAddress() throws Exception {
        try (RunningApp app = new RunningApp()) {
            // The URL is stored before the restart, so the rebuilt client picks it up. await then
            // polls until the settings request arrives under /alt.
            AppPreferences.peekInstance().setServerUrl("http://localhost:8080/alt");
            app.restart();
            assertTrue(RunningApp.await(() -> app.server.requests.contains("POST /alt/settings")));
        }
    }

    @Test
    public void errorPairsFollowTheServerCodes() throws Exception {
        // valid true alone is no error (-1). valid false gives 7 "Member Not Valid", and valid
        // with registered false gives code 1.
        assertEquals(-1, (int) ApiClient.toErrorPair(new JSONObject("{\"valid\":true}")).first);
        assertEquals(new Pair<>(7, "Member Not Valid"), ApiClient.toErrorPair(new JSONObject("{\"valid\":false}")));
        assertEquals(1, (int) ApiClient.toErrorPair(new JSONObject("{\"valid\":true,\"registered\":false}")).first);
        assertEquals(new Pair<>(2, "Zip missing"), ApiClient.toErrorPair(new JSONObject("{\"error_code\":2,\"message\":\"Zip missing\"}")));
        // A response_code with no message falls back to a fixed text for that code.
        assertEquals(new Pair<>(3, "Invalid username and/or password."), ApiClient.toErrorPair(new JSONObject("{\"response_code\":3}")));
        // error_code 100 defers to sdk_error_code and sdk_error_message. Without them, as in the
        // next line, the result is -1.
        assertEquals(new Pair<>(42, "Try later"), ApiClient.toErrorPair(new JSONObject("{\"error_code\":100,\"sdk_error_code\":42,\"sdk_error_message\":\"Try later\"}")));
        assertEquals(-1, (int) ApiClient.toErrorPair(new JSONObject("{\"error_code\":100}")).first);
        assertEquals(new Pair<>(12, "No Response"), ApiClient.toErrorPair(new JSONObject("{\"error_code\":12}")));
    }
}
