package com.gardafen.members.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.gardafen.members.sdk.AppPreferences;
import com.gardafen.members.sdk.FreshStart;
import com.gardafen.members.sdk.MembersServer;
import com.gardafen.members.sdk.SdkCore;

import java.util.HashMap;

import okhttp3.Credentials;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The API client the app builds at its start, against the members server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private final MembersServer server = new MembersServer();

    @Before
    public void start() throws Exception {
        server.start();
        FreshStart.start();
    }

    @After
    public void stop() throws Exception {
        server.stop();
        FreshStart.reset();
    }

    private Pair<Boolean, Object> call(ApiClient.HttpMethod method, String url, HashMap params) {
        return SdkCore.apiConfig.makeApiCall(method, url, params, false);
    }

    @Test
    public void postSendsTheAppHeadersAndAJsonBody() throws Exception {
        server.answers.put("member/update", "{\"ok\":true}");
        server.answers.put("member/list", "[1,2]");
        HashMap params = new HashMap();
        params.put("zip", "10001");
        Pair<Boolean, Object> result = call(ApiClient.HttpMethod.POST, "/member/update", params);
        assertTrue(result.first);
        assertTrue(((JSONObject) result.second).getBoolean("ok"));
        MembersServer.Request request = server.find("POST /member/update");
        assertEquals("10001", new JSONObject(request.body).getString("zip"));
        assertNotNull(request.headers.getFirst("Gardafen-API-Request-Token"));
        assertTrue(new JSONObject(request.headers.getFirst("Mobile-APP-Request")).length() > 0);
        assertTrue(request.headers.getFirst("Content-Type").startsWith("application/json"));
        assertNull(request.headers.getFirst("Authorization"));
        assertEquals(2, ((JSONArray) call(ApiClient.HttpMethod.POST, "member/list", null).second).length());
    }

    @Test
    public void getSendsItsParamsInTheQueryAndAFailedStatusIsAnApiError() {
        server.answers.put("lookup", "404 {\"error\":\"Not here\"}");
        HashMap params = new HashMap();
        params.put("term", "a b");
        Pair<Boolean, Object> result = call(ApiClient.HttpMethod.GET, "lookup", params);
        assertNotNull(server.find("GET /lookup?term=a+b"));
        assertFalse(result.first);
        assertEquals(404, ((ApiError) result.second).errorCode);
        assertEquals("Not here", ((ApiError) result.second).message);
        server.answers.put("broken", "not json");
        assertEquals(500, ((ApiError) call(ApiClient.HttpMethod.POST, "broken", null).second).errorCode);
    }

    @Test
    public void aLoginAnswerSignsTheCallsThatFollow() throws Exception {
        new UrlResponse(SdkCore.appContext, new JSONObject(
                "{\"response_data\":{\"authentication\":{\"person_id\":\"p1\",\"authentication_token\":\"t1\"}}}"));
        call(ApiClient.HttpMethod.POST, "a", null);
        assertEquals(Credentials.basic("p1", "t1"), server.find("POST /a").headers.getFirst("Authorization"));

        new UrlResponse(SdkCore.appContext, new JSONObject(
                "{\"response_data\":{\"authentication\":{\"jwt_token\":\"J\",\"refresh_token\":\"R\"}}}"));
        call(ApiClient.HttpMethod.POST, "b", null);
        MembersServer.Request request = server.find("POST /b");
        assertEquals(1, request.headers.get("Authorization").size());
        assertEquals("Bearer J", request.headers.getFirst("Authorization"));
        assertEquals("R", request.headers.getFirst("oauth-refresh-token"));

        SdkCore.apiConfig.clearAuth();
        call(ApiClient.HttpMethod.POST, "c", null);
        assertNull(server.find("POST /c").headers.getFirst("Authorization"));
    }

    @Test
    public void aStoredServerWinsOverTheResourceAddress() throws Exception {
        AppPreferences.peekInstance().setServerUrl("http://localhost:8080/alt");
        FreshStart.start();
        call(ApiClient.HttpMethod.POST, "settings", null);
        assertNotNull(server.find("POST /alt/settings"));
    }

    @Test
    public void errorPairsFollowTheServerCodes() throws Exception {
        assertEquals(-1, (int) ApiClient.toErrorPair(new JSONObject("{\"valid\":true}")).first);
        assertEquals(new Pair<>(7, "Member Not Valid"), ApiClient.toErrorPair(new JSONObject("{\"valid\":false}")));
        assertEquals(1, (int) ApiClient.toErrorPair(new JSONObject("{\"valid\":true,\"registered\":false}")).first);
        assertEquals(new Pair<>(2, "Zip missing"), ApiClient.toErrorPair(new JSONObject("{\"error_code\":2,\"message\":\"Zip missing\"}")));
        assertEquals(new Pair<>(3, "Invalid username and/or password."), ApiClient.toErrorPair(new JSONObject("{\"response_code\":3}")));
        assertEquals(new Pair<>(42, "Try later"), ApiClient.toErrorPair(new JSONObject("{\"error_code\":100,\"sdk_error_code\":42,\"sdk_error_message\":\"Try later\"}")));
        assertEquals(-1, (int) ApiClient.toErrorPair(new JSONObject("{\"error_code\":100}")).first);
        assertEquals(new Pair<>(12, "No Response"), ApiClient.toErrorPair(new JSONObject("{\"error_code\":12}")));
    }
}
