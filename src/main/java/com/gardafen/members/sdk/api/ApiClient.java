/*
 * Sends this app's requests to its server through one shared OkHttp client whose base URL is fixed
 * at construction from resources, an alternate-region flag and a saved server preference. The
 * constructor loads stored basic-auth or OAuth credentials and cached SSO and auth-data JSON.
 * addAuthHeaders then adds these as headers to every request, through newRequestBuilder or the
 * multipart path. makeApiCall resolves the URL, encodes params, runs the call synchronously, logs
 * start, response and completion events with credential headers redacted, and returns a Pair of
 * success flag and a JSONObject, JSONArray, saved-file holder or ApiError. Login responses go
 * through storeLoginResponse, which replaces the in-memory auth and persists it unless the SDK
 * runs standalone; the search helpers cancel their previous call using the calls makeApiCall
 * records by URL.
 */
package com.gardafen.members.sdk.api;

import res.BoolIds;
import res.CertificatePins;
import res.StringIds;

import android.content.Context;
import android.util.Pair;

import com.activeandroid.query.Select;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.newrelic.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation;
import com.gardafen.members.sdk.AppPreferences;
import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.AuthData;
import com.gardafen.members.sdk.data.HTTPCredential;
import com.gardafen.members.sdk.data.ImageUploadRequestBody;
import com.gardafen.members.sdk.data.OauthParams;
import com.gardafen.members.sdk.data.Photo;
import com.gardafen.members.sdk.data.SSOAuth;
import com.gardafen.members.sdk.data.User;

import app.ui.EventCategory;
import app.ui.JsonConverter;
import app.ui.SdkUtils;
import app.ui.Logger2;
import app.ui.Translations;

import okhttp3.CacheControl;
import okhttp3.CertificatePinner;
import okhttp3.Credentials;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okio.BufferedSink;
import okio.Okio;

/**
 * Obtained only through getInstance; baseUrl, requestToken and the auth fields are static or
 * public and are read each time a request is built, so changes made by other code take effect on
 * the next call.
 */
public final class ApiClient {

    /**
     * Created lazily in getInstance and never reset here, so the constructor runs at most once per
     * process.
     */
    private static ApiClient instance;
    public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");
    /**
     * Read only in the constructor: when true, a baseUrl of "eu" picks the EU resource URL and any
     * other value picks the US one.
     */
    public static boolean useAlternateBaseUrl;
    /**
     * Set by the constructor and used by resolveUrl and getConsultStatus; resolveUrl dereferences
     * it, so it must be set before relative URLs are resolved.
     */
    public static String baseUrl;
    /**
     * Sent on every request; assigned only when the single instance is constructed.
     */
    public static String requestToken;
    public JSONObject authDataJson;
    public JSONObject ssoAuthJson;
    public String basicAuthHeader = null;
    public String accessToken = null;
    public String refreshToken = null;
    /**
     * Holds the latest call made through makeApiCall with cancelable set; it is overwritten but
     * never cleared here.
     */
    public Call persistentCall;
    /**
     * Set by applyJwtResponse and sent as a Bearer Authorization header while its token is
     * non-null.
     */
    public JwtToken jwtAuth;
    private Context context;
    /**
     * Replaced in the constructor by a client built from this one with timeouts and optional
     * pinning.
     */
    private OkHttpClient httpClient = new OkHttpClient();
    /**
     * The most recent makeApiCall call of any kind, which cancelLastCall cancels.
     */
    private Call lastCall;
    /**
     * Kept per search endpoint so a new search can cancel the one still running for the same
     * endpoint.
     */
    private Call registrationsSearchCall;
    private Call drugSearchCall;
    private Call allergySearchCall;

    private ApiClient(Context context, String requestToken) {
        this.context = context;
        ApiClient.requestToken = requestToken;

        // Order matters: the region flag is checked first, the default applies only when nothing
        // is set yet, and the saved preference below overrides both.
        if (ApiClient.useAlternateBaseUrl) {
            if (ApiClient.baseUrl != null && ApiClient.baseUrl.equals("eu")) {
                ApiClient.baseUrl = context.getResources().getString(StringIds.baseUrlEu);
            } else {
                ApiClient.baseUrl = context.getResources().getString(StringIds.baseUrlUs);
            }
        } else if (ApiClient.baseUrl == null) {
            ApiClient.baseUrl = context.getResources().getString(StringIds.baseUrlDefault);
        }

        // A non-null saved server URL always wins over the region and default choices.
        String appPrefsServer = AppPreferences.Companion.peekInstance().getServerUrl();
        if (appPrefsServer != null) {
            ApiClient.baseUrl = appPrefsServer;
        }

        // The same value is used for connect, read and write, so a slow call can wait up to 120
        // seconds per phase, or 60 with short timeouts enabled.
        int timeout = 120;
        if (context.getResources().getBoolean(BoolIds.shortTimeouts)) {
            timeout = 60;
        }

        OkHttpClient.Builder clientBuilder = this.httpClient
                .newBuilder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS);

        if (context.getResources().getBoolean(BoolIds.certPinning)) {
            try {
                String tempUrl = ApiClient.baseUrl.replace("https://", "");
                CertificatePinner.Builder pinBuilder = new CertificatePinner.Builder();
                for (String pin : CertificatePins.pins) {
                    pinBuilder.add(tempUrl, pin);
                }
                clientBuilder.certificatePinner(pinBuilder.build());
            } catch (Exception e) {
                // ignore
            }
        }

        // All later calls, including the multipart and consult-status paths, use this configured
        // client.
        this.httpClient = clientBuilder.build();

        // In standalone SDK mode, skip ActiveAndroid credential storage
        if (!SdkUtils.isStandaloneSdk()) {
            // A stored user and password take precedence; the OAuth row is read only when no
            // complete basic-auth row exists.
            HTTPCredential creds = new Select().from(HTTPCredential.class).executeSingle();
            if (creds != null && creds.user != null && creds.password != null) {
                this.basicAuthHeader = Credentials.basic(creds.user, creds.password);
                if (creds.refreshToken != null && !creds.refreshToken.isEmpty()) {
                    this.refreshToken = creds.refreshToken;
                }
            } else {
                OauthParams oauth = new Select().from(OauthParams.class).executeSingle();
                if (oauth != null) {
                    this.accessToken = oauth.accessToken;
                    this.refreshToken = oauth.refreshToken;
                }
            }
        }

        // Each loader leaves its field null when nothing is stored or the stored text is not valid
        // JSON.
        this.loadSsoAuth();
        this.loadAuthData();
    }

    private void loadAuthData() {
        AuthData authData = SdkCore.lifecycle.getAuthData();
        if (authData != null && authData.authData != null) {
            try {
                this.authDataJson = new JSONObject(authData.authData);
            } catch (JSONException ex) {
                // no action needed
            }
        }
    }

    /**
     * Restores the SSO object that updateSsoAuth persisted, so it is sent again after a restart.
     */
    private void loadSsoAuth() {
        SSOAuth ssoAuth = SdkCore.lifecycle.getSsoAuth();
        if (ssoAuth != null && ssoAuth.authentication != null) {
            try {
                this.ssoAuthJson = new JSONObject(ssoAuth.authentication);
            } catch (JSONException ex) {
                // no action needed
            }
        }
    }

    /**
     * addHeader appends rather than replaces, so a request carries one Authorization header for
     * each of basic auth, access token and JWT that is set, with the JWT one added last.
     */
    private void addAuthHeaders(Request.Builder builder) {
        if (this.basicAuthHeader != null) {
            Logger2.logInfo(this, " http auth : [redacted]");
            builder.addHeader("Authorization", this.basicAuthHeader);
        }
        if (this.accessToken != null) {
            Logger2.logInfo(this, " oauth access token: [redacted]");
            Logger2.logInfo(this, " oauth refresh token: [redacted]");
            builder.addHeader("Authorization", "Bearer " + this.accessToken);
        }
        if (this.refreshToken != null) {
            builder.addHeader("oauth-refresh-token", this.refreshToken);
        }
        if (this.jwtAuth != null && this.jwtAuth.token != null) {
            Logger2.logInfo(this, " jwt auth : [redacted]");
            builder.addHeader("Authorization", "Bearer " + this.jwtAuth.token);
        }
        // The SSO and auth-data objects travel as JSON text in header values, not in the body.
        if (this.ssoAuthJson != null) {
            builder.addHeader("authentication-sso", JSONObjectInstrumentation.toString(this.ssoAuthJson));
        }
        if (this.authDataJson != null) {
            builder.addHeader("authentication-data", JSONObjectInstrumentation.toString(this.authDataJson));
        }
    }

    /**
     * Every request built here bypasses the HTTP cache and asks for JSON; callers still set the
     * method, URL and any body.
     */
    private Request.Builder newRequestBuilder() {
        Request.Builder builder = new Request.Builder();
        builder.cacheControl(CacheControl.FORCE_NETWORK);
        builder.addHeader("Accept", "application/json");
        builder.addHeader("Gardafen-API-Request-Token", requestToken);
        builder.addHeader("Mobile-APP-Request", SdkUtils.buildDeviceInfoJson(this.context));
        this.addAuthHeaders(builder);
        return builder;
    }

    /**
     * Header names whose values describeHeaders hides; matching ignores case.
     */
    private static final String[] CREDENTIAL_HEADERS = {
            "Authorization",
            "oauth-refresh-token",
            "authentication-sso",
            "authentication-data",
            "Gardafen-API-Request-Token"
    };

    /**
     * Headers.toString yields one "Name: value" line per header, and the text before the first
     * colon is taken as the name; e.g. "Authorization: Basic abc" becomes "Authorization:
     * [redacted]" while "Accept: application/json" is kept.
     */
    private static String describeHeaders(Request request) {
        StringBuilder out = new StringBuilder();
        for (String line : request.headers().toString().split("\n")) {
            int colon = line.indexOf(':');
            String name = colon < 0 ? line.trim() : line.substring(0, colon).trim();
            boolean credential = false;
            for (String header : CREDENTIAL_HEADERS) {
                if (header.equalsIgnoreCase(name)) {
                    credential = true;
                    break;
                }
            }
            out.append(credential ? name + ": [redacted]" : line).append("\n");
        }
        return out.toString();
    }

    /**
     * Headers.get returns the last Authorization value; true only when it has at least 10
     * characters, so "Bearer abc" (10) counts and "Bearer ab" (9) does not; any exception yields
     * false.
     */
    private static boolean hasAuthHeader(Request request) {
        try {
            if (request.headers().get("Authorization") == null) {
                return false;
            }
            if (request.headers().get("Authorization").isEmpty()) {
                return false;
            }
            return request.headers().get("Authorization").length() >= 10;
        } catch (Exception ex) {
            return false;
        }
    }

    public static String resolveUrl(String url) {
        if (!url.toLowerCase().startsWith("https") && !url.toLowerCase().startsWith("http")) {
            if (!ApiClient.baseUrl.endsWith("/") && !url.startsWith("/")) {
                return ApiClient.baseUrl + "/" + url;
            }
            if (ApiClient.baseUrl.endsWith("/") && url.startsWith("/")) {
                return kotlin.text.StringsKt.removeSuffix(ApiClient.baseUrl, "/") + url;
            }
            return ApiClient.baseUrl + url;
        }
        return url;
    }

    /**
     * Synchronized so concurrent first callers share one instance; the context and token are used
     * only by the call that creates it.
     */
    public static synchronized ApiClient getInstance(Context context, String requestToken) {
        if (instance == null) {
            instance = new ApiClient(context, requestToken);
        }

        return instance;
    }

    /**
     * optString returns "" for a missing key, so this yields null unless second is a JSONObject
     * with a non-empty "error".
     */
    public static String extractErrorMessage(Pair<?, ?> result) {
        if (result.second != null && result.second instanceof JSONObject) {
            String error = ((JSONObject) result.second).optString("error");
            if (!error.isEmpty()) {
                return error;
            }
        }
        return null;
    }

    /**
     * The code comes from error_code, else response_code, else stays 0; e.g. {"error_code":3}
     * gives (3, "Invalid username and/or password.") and {"response_code":0,"valid":true} gives
     * (-1, "").
     */
    public static Pair<Integer, String> toErrorPair(JSONObject responseJson) {
        String errorMessage = "";
        int errorCode = 0;
        try {
            errorCode = responseJson.getInt("error_code");
        } catch (JSONException e) {
            try {
                errorCode = responseJson.getInt("response_code");
            } catch (Exception ex) {
                // ignore
            }
        }
        switch (errorCode) {
            case -1:
                break;
            // With sdk_error_code 12 and sdk_error_message "x" this yields (12, "x"); without
            // sdk_error_message the message stays empty and the result becomes (-1, "").
            case 100:
                if (responseJson.has("sdk_error_code")) {
                    errorCode = responseJson.optInt("sdk_error_code");
                } else {
                    errorCode = 9;
                }
                if (responseJson.has("sdk_error_message")) {
                    errorMessage = responseJson.optString("sdk_error_message");
                }
                break;
            // Code 0 counts as success unless valid is false (becomes 7) or valid is true and
            // registered is false (becomes 1).
            case 0:
                if (responseJson.has("valid") && !responseJson.optBoolean("valid")) {
                    errorMessage = "Member Not Valid";
                    errorCode = 7;
                } else if (responseJson.has("valid") && responseJson.optBoolean("valid") && responseJson.has("registered") && !responseJson.optBoolean("registered")) {
                    errorCode = 1;
                    errorMessage = "Member not registered";
                }
                break;
            case 1:
                errorMessage = "The authentication token passed is not valid.";
                break;
            case 2:
                errorMessage = "Some required fields were not passed.";
                try {
                    errorMessage = responseJson.getString("message");
                } catch (Exception ex) {
                    // ignore, use default error message
                }
                break;
            case 3:
                errorMessage = "Invalid username and/or password.";
                break;
            case 4:
                errorMessage = "Can't Register Minor.";
                break;
            case 5:
                errorMessage = "Record not found.";
                break;
            case 6:
                errorMessage = "Account Locked.\n\n Maximum login attempts exceeded. Your account has been locked for 30 minutes.\n\n If you need your account unlocked, please call " + SdkCore.config.getSupportPhone() + ".";
                break;
            case 7:
                errorMessage = "WARNING.\n\n Invalid username and/or password.You will have one more chance to log in before account is locked. \n\n If you have forgotten your password, use the Reset Password button.";
                break;
            // Codes outside -1 to 7 land here; an unrecognised one such as 42 keeps its number
            // with the message "No Response".
            default:
                switch (errorCode) {
                    case 20:
                        errorMessage = "Access Denied.";
                        break;
                    case 21:
                        errorMessage = "Login Expired.";
                        break;
                    case 22:
                        errorMessage = "Not Eligible for Registration.";
                        try {
                            errorMessage = responseJson.getString("message");
                        } catch (Exception ex) {
                            // ignore, use default error message
                        }
                        break;
                    case 23:
                        errorMessage = "We were unable to process your registration. Please contact the Call Center at " + SdkCore.config.getSupportPhone() + ".";
                        break;
                    case 24:
                        errorMessage = "We were unable to process your unregister request. Please contact the Call Center at " + SdkCore.config.getSupportPhone() + ".";
                        break;
                    case 25:
                        errorMessage = "Action Failed.";
                        break;
                    case 500:
                        errorMessage = "Uncaught Exception - internal error.";
                        break;
                    default:
                        errorMessage = "No Response";
                        break;
                }
                break;
        }
        // Any branch that leaves the message empty returns -1, which searchRegistrations and
        // searchEhr treat as no error.
        return new Pair<>(errorMessage.isEmpty() ? -1 : errorCode, errorMessage);
    }

    /**
     * The body and status message are added only for non-200 responses; exceptions are swallowed
     * so logging never changes the call's result.
     */
    private static void logCallCompleted(HttpMethod httpMethod, String url, Request request, Response response, String responseBody) {
        try {
            HashMap<String, Object> logInfo = new HashMap<>();
            logInfo.put("url", url);
            logInfo.put("method", httpMethod.name());
            logInfo.put("headers", describeHeaders(request));
            logInfo.put("statusCode", response.code());
            logInfo.put("does_have_auth", hasAuthHeader(request));
            if (response.code() != 200) {
                logInfo.put("responseBody", responseBody == null ? "Response body is null" : responseBody);
                logInfo.put("responseMessage", response.message());
            }
            SdkCore.config.logEvent("makeApiCallCompleted", logInfo);
        } catch (Exception ex) {
            // ignore
        }
    }

    /**
     * Logged right after execute returns, before the body is read, so it records the status even
     * when reading the body later fails.
     */
    private static void logCallResponded(HttpMethod httpMethod, String url, Request request, Response response) {
        try {
            HashMap<String, Object> logInfo = new HashMap<>();
            logInfo.put("url", url);
            logInfo.put("method", httpMethod.name());
            logInfo.put("headers", describeHeaders(request));
            logInfo.put("statusCode", response.code());
            logInfo.put("does_have_auth", hasAuthHeader(request));
            if (response.code() != 200) {
                logInfo.put("responseMessage", response.message());
            }
            SdkCore.config.logEvent("logMakeApiCallResponded", logInfo);
        } catch (Exception ex) {
            // ignore
        }
    }

    /**
     * Logged just before execute, with credential header values redacted by describeHeaders.
     */
    private static void logCallStart(HttpMethod httpMethod, String url, Request request) {
        try {
            HashMap<String, Object> logInfo = new HashMap<>();
            logInfo.put("url", url);
            logInfo.put("method", httpMethod.name());
            logInfo.put("headers", describeHeaders(request));
            logInfo.put("does_have_auth", hasAuthHeader(request));
            SdkCore.config.logEvent("makeApiCallStart", logInfo);
        } catch (Exception ex) {
            // ignore
        }
    }

    /**
     * Returns the input unchanged when find is absent; e.g. replaceLast("png", "jpg", "a.png.png")
     * gives "a.png.jpg".
     */
    public static String replaceLast(String find, String replace, String string) {
        int lastIndex = string.lastIndexOf(find);
        if (lastIndex == -1) {
            return string;
        }
        return string.substring(0, lastIndex) + replace + string.substring(lastIndex + find.length());
    }

    /**
     * A response without a "data" object sets the field to null, which stops the header from being
     * sent, but the persisted copy is kept and is read again when a new instance loads.
     */
    private void updateAuthData(JSONObject json) {
        this.authDataJson = json.optJSONObject("data");
        if (this.authDataJson != null) {
            SdkCore.lifecycle.clearAuthData();
            SdkCore.lifecycle.saveAuthData(this.authDataJson);
        }
    }

    /**
     * clearAuth runs first so the JWT, built from the same response, is the only in-memory
     * credential; outside standalone mode stored credentials are cleared too.
     */
    private void applyJwtResponse(JSONObject json) {
        clearAuth();
        this.jwtAuth = new JwtToken(json);
    }

    /**
     * Same pattern as updateAuthData for the "authentication_sso" object: null when absent,
     * persisted only when present.
     */
    private void updateSsoAuth(JSONObject json) {
        this.ssoAuthJson = json.optJSONObject("authentication_sso");
        if (this.ssoAuthJson != null) {
            SdkCore.lifecycle.clearSsoAuth();
            SdkCore.lifecycle.saveSsoAuth(this.ssoAuthJson);
        }
    }

    /**
     * The content type picks the extension; an unmapped type is reported and returns an error, and
     * a null content type throws and returns the write-failure error.
     */
    private Pair<Boolean, Object> saveDownloadedFile(ResponseBody body) {
        try {
            String contentType = body.contentType().toString();

            String extension = ApiUtils.mimeToExtension(contentType);
            if (extension == null) {
                SdkCore.config.reportException(new Exception("Unsupported file type downloaded: " + contentType));
                return new Pair<>(Boolean.FALSE, new ApiError(500, "Failed to download file"));
            }

            // The file name is fixed apart from the extension, so a later download of the same
            // type overwrites the earlier file.
            File file = new File(SdkUtils.getSharedDirectory(this.context), "gardafen." + extension);
            BufferedSink out = Okio.buffer(Okio.sink(file));
            out.writeAll(body.source());
            out.close();

            // Success requires a non-empty file; the holder returned pairs the file with its
            // content type.
            if (file.exists() && file.length() != 0) {
                return new Pair<>(Boolean.TRUE, new ApiUtils(file, contentType));
            } else {
                return new Pair<>(Boolean.FALSE, new ApiError(500, "Failed to download file"));
            }
        } catch (Exception ex) {
            return new Pair<>(Boolean.FALSE, new ApiError(500, "Failed to write file to disk"));
        }
    }

    /**
     * Keys are used as given and values are URL-encoded as UTF-8 from toString, e.g. {term: "a b"}
     * gives "term=a+b"; order follows HashMap iteration and a null value throws.
     */
    private String buildQueryString(HashMap params) throws UnsupportedEncodingException {
        String queryString = "";
        for (Iterator it = params.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry pair = (Map.Entry) it.next();
            String paramString = pair.getKey() + "=" + URLEncoder.encode(pair.getValue().toString(), "UTF-8");
            if (queryString.isEmpty()) {
                queryString = queryString + paramString;
            } else {
                queryString = queryString + "&" + paramString;
            }
            // Each entry is removed once encoded, so the caller's map is empty afterwards.
            it.remove();
        }
        return queryString;
    }

    /**
     * Only the most recent makeApiCall call is cancelled; its execute then throws, and makeApiCall
     * returns an ApiError with an empty message for it.
     */
    public void cancelLastCall() {
        if (this.lastCall != null) {
            this.lastCall.cancel();
        }
    }

    /**
     * The SSO and auth-data objects are not touched here; only the basic, OAuth and JWT
     * credentials are dropped.
     */
    public void clearAuth() {
        this.jwtAuth = null;
        this.accessToken = null;
        this.refreshToken = null;
        this.basicAuthHeader = null;
        // Persisted auth is left untouched in standalone SDK mode
        if (!SdkUtils.isStandaloneSdk()) {
            SdkCore.lifecycle.clearCredentials();
        }
    }

    /**
     * Posts directly instead of through makeApiCall, so it skips the activity timestamp, event
     * logging and user_data injection, and appends the path to baseUrl without resolveUrl; it
     * returns the parsed body on 200 and null otherwise or on any exception.
     */
    public JSONObject getConsultStatus(String consultId) {
        Logger2.logInfo(this, " getConsultStatus: " + consultId);
        // An empty id returns null without sending a request.
        if (consultId.isEmpty()) {
            return null;
        }
        try {
            Request.Builder builder = newRequestBuilder();
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("consultation_id", consultId);

            RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, JSONObjectInstrumentation.toString(jsonBody));

            builder.post(requestBody);
            builder.addHeader("Content-Type", "application/json");
            builder.url(ApiClient.baseUrl + "/consult_status");

            Request request = OkHttp3Instrumentation.build(builder);
            OkHttpClient okHttpClient = this.httpClient;
            Call call = !(okHttpClient instanceof OkHttpClient) ? okHttpClient.newCall(request) : OkHttp3Instrumentation.newCall(okHttpClient, request);
            Response response = call.execute();
            if (response.code() == 200) {
                JSONObject json = new JSONObject(response.body().string());
                return json;
            } else {
                Logger2.logError(this, " getConsultStatus Code: " + response.code());
            }
        } catch (Exception ex) {
            Logger2.logError(this, " getConsultStatus Exception: " + ex.getMessage());
        }
        return null;
    }

    /**
     * The previous registrations search is cancelled first; makeApiCall then records the new call
     * under the same URL so the next search can cancel it.
     */
    public Pair<Boolean, JSONObject> searchRegistrations(final MainActivity activity, String term) {
        if (this.registrationsSearchCall != null && !this.registrationsSearchCall.isCanceled()) {
            this.registrationsSearchCall.cancel();
        }
        final HashMap params = new HashMap();
        params.put("term", term);
        Pair<Boolean, Object> result = makeApiCall(HttpMethod.GET, "registrations_search", params, false);
        if (result.first) {
            final Pair<Integer, String> responseError = toErrorPair((JSONObject) result.second);
            // A 200 response can still carry an error code; such results are shown on the UI
            // thread and reported as failure with a null body.
            if (responseError.first != -1) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showError(responseError.second);
                        SdkCore.trackingEnabled = true;
                    }
                });
                return new Pair<>(Boolean.FALSE, null);
            }
            return new Pair<>(Boolean.TRUE, (JSONObject) result.second);
        }
        return new Pair<>(Boolean.FALSE, null);
    }

    /**
     * Runs synchronously on the calling thread and returns (true, JSONObject, JSONArray or
     * saved-file holder) on success or (false, ApiError) on failure; no exception escapes.
     */
    public Pair<Boolean, Object> makeApiCall(final HttpMethod httpMethod, final String url, HashMap params, boolean cancelable) {
        // Token refreshes do not count as user activity, so they leave the last-activity time
        // unchanged.
        if (!url.equals("authentication/token_refresh")) {
            SdkCore.lastTime = System.currentTimeMillis();
        }

        // A missing or empty member_id on a consult request is only reported; the request is still
        // sent.
        if (SdkCore.config != null && url.contains("screens/request_consult/new") && params != null) {
            Object memberIdObj = params.get("member_id");
            if (memberIdObj == null) {
                SdkCore.config.reportException(new Exception("makeApiCall: no member_id"));
            } else if (memberIdObj.toString().isEmpty()) {
                SdkCore.config.reportException(new Exception("makeApiCall, member_id empty"));
            }
        }

        Call call = null;

        try {
            String fullUrl = ApiClient.resolveUrl(url);

            Request.Builder builder = newRequestBuilder();

            // POST has no case here; it gets its method and body in the else branch below.
            switch (httpMethod) {
                case GET:
                    builder.get();
                    break;
                case HEAD:
                    builder.head();
                    break;
                case DELETE:
                    builder.delete();
                    break;
                default:
                    break;
            }

            // GET, HEAD and DELETE carry params in the query string, emptying the caller's map;
            // every other method sends them as a JSON body.
            if (httpMethod == HttpMethod.GET || httpMethod == HttpMethod.HEAD || httpMethod == HttpMethod.DELETE) {
                if (params != null) {
                    fullUrl += "?" + this.buildQueryString(params);
                }
            } else {
                if (params == null) {
                    params = new HashMap();
                }

                // The current user's data is added to every body request, which also writes
                // user_data into the caller's map.
                User user = SdkCore.lifecycle.getCurrentUser();
                if (user != null && user.data != null) {
                    params.put("user_data", user.data);
                }

                JSONObject jsonBody = (JSONObject) JsonConverter.toJsonValue(params);
                String jsonStr = jsonBody.toString();

                RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, jsonStr);
                Logger2.logInfo(this, " POST body: " + jsonStr.length() + " chars");

                builder.post(requestBody);
                builder.addHeader("Content-Type", "application/json");
            }

            Logger2.logInfo(this, " url: " + fullUrl);

            builder.url(fullUrl);

            Request request = OkHttp3Instrumentation.build(builder);
            Logger2.logInfo(this, "headers: " + describeHeaders(request));

            OkHttpClient okHttpClient = this.httpClient;
            call = !(okHttpClient instanceof OkHttpClient) ? okHttpClient.newCall(request) : OkHttp3Instrumentation.newCall(okHttpClient, request);

            // These strings must match the paths the search helpers pass exactly, including the
            // leading slash on the allergy path and its absence on the drug path.
            if (url.equals("registrations_search")) {
                this.registrationsSearchCall = call;
            } else if (url.equals("ehr/drug_search")) {
                this.drugSearchCall = call;
            } else if (url.equals("/ehr/allergy_search_v2")) {
                this.allergySearchCall = call;
            }

            if (cancelable) {
                this.persistentCall = call;
            }
            this.lastCall = call;

            logCallStart(httpMethod, url, request);

            // Blocks until the response or a timeout, so it must not be called on the main thread.
            Response response = call.execute();

            logCallResponded(httpMethod, url, request, response);

            Logger2.logInfo(this, " code: " + response.code());
            // The message starts as the translated default and is replaced by the body's "error"
            // field; a JSON body without that field leaves an empty message.
            if (response.code() != 200) {
                String errorMessage = Translations.getErrorMessage();
                String responseBody = null;
                try {
                    responseBody = response.body().string();
                    Logger2.logInfo(this, " response: " + responseBody);
                    logCallCompleted(httpMethod, url, request, response, responseBody);
                    SdkCore.config.log(EventCategory.NETWORK, "makeApiCall for url: " + url + " error code: " + response.code() + ", response: " + responseBody);
                    errorMessage = new JSONObject(responseBody).optString("error");
                } catch (Exception ex) {
                    // ignore
                }

                return new Pair<>(Boolean.FALSE, new ApiError(response.code(), errorMessage));
            }

            try {
                // Supported file types are written to disk instead of parsed; a missing content
                // type throws here and is returned as a 500 error.
                if (ApiUtils.FileTypeMapper.isSupported(response.body().contentType().toString())) {
                    return saveDownloadedFile(response.body());
                }

                String responseBody = response.body().string();

                Logger2.logInfo(this, " response: " + responseBody.length() + " chars");
                logCallCompleted(httpMethod, url, request, response, responseBody);

                // The body is tried as an object first and then as an array; text that is neither
                // throws and is returned as a 500 error.
                try {
                    return new Pair<>(Boolean.TRUE, new JSONObject(responseBody));
                } catch (JSONException ex) {
                    return new Pair<>(Boolean.TRUE, new JSONArray(responseBody));
                }
            } catch (Exception ex) {
                Logger2.logError(this, " response exception: " + ex.getMessage());
                return new Pair<>(Boolean.FALSE, new ApiError(500, Translations.getErrorMessage()));
            }

        } catch (SSLPeerUnverifiedException cpEx) {
            MainActivity activeInstance = MainActivity.instance;
            if (activeInstance != null) {
                activeInstance.clearOverlay();
            }
            Logger2.logError(this, " api call exception: " + cpEx.getClass() + " : " + cpEx.getMessage());
            return new Pair<>(Boolean.FALSE, new ApiError(500, Translations.getErrorMessage()));
        } catch (Exception ex) {
            Logger2.logError(this, " api call exception: " + ex.getClass() + " : " + ex.getMessage());
            // A cancelled call returns an empty message so callers can tell cancellation from a
            // real failure.
            return new Pair<>(Boolean.FALSE, new ApiError(500, (call != null && call.isCanceled()) ? "" : Translations.getErrorMessage()));
        }
    }

    /**
     * Sends one multipart part whose Content-Disposition carries the extra params; it does not use
     * newRequestBuilder, sends no cache directive, tags the request with the photo's uuid and does
     * not update lastCall, so cancelLastCall cannot cancel it.
     */
    public Pair<Boolean, Object> makeMultiPartApiCall(String url, Photo photo, HashMap extraParams, ImageUploadRequestBody.ProgressListener progressListener) {
        try {
            String fullUrl = ApiClient.resolveUrl(url);

            Logger2.logInfo(this, " makeMultiPartApiCall, url: " + url + " ,params: " + extraParams);
            MultipartBody.Builder bodyBuilder = new MultipartBody.Builder("GardafenMultiPartBoundary").setType(MultipartBody.FORM);

            // The ":nopm:" marker is dropped, and a ".png" name is lowercased with its last "png"
            // replaced, e.g. "Scan.PNG" becomes "scan.jpg".
            String uploadTitle = photo.uploadFilename.replace(":nopm:", "");

            if (uploadTitle.toLowerCase().endsWith(".png")) {
                uploadTitle = ApiClient.replaceLast("png", "jpg", uploadTitle.toLowerCase());
            }

            StringBuilder headerBuilder = new StringBuilder();
            headerBuilder.append("form-data");
            headerBuilder.append("; name=").append(photo.title).append("; filename=\"").append(uploadTitle).append("\"");

            // These keys are written first in this fixed order, then removed from the caller's map
            // so the loop below does not write them again.
            String[] KNOWN_KEYS = {"attachment_type_cd", "member_id"};
            if (extraParams != null) {
                for (String KNOWN_KEY : KNOWN_KEYS) {
                    if (extraParams.containsKey(KNOWN_KEY)) {
                        headerBuilder.append("; ").append(KNOWN_KEY).append("="). append(extraParams.get(KNOWN_KEY));
                    }
                    extraParams.remove(KNOWN_KEY);
                }
            }

            // Remaining params follow in HashMap order, unquoted, as extra fields of the same
            // header.
            if (extraParams != null) {
                for (Object entry : extraParams.entrySet()) {
                    final Map.Entry<String, Object> current = (Map.Entry<String, Object>)entry;
                    headerBuilder.append("; ").append(current.getKey()).append("=").append(current.getValue());
                }
            }

            Headers headers = new Headers.Builder()
                    .add("Content-Disposition", headerBuilder.toString())
                    .build();

            RequestBody body = new ImageUploadRequestBody(context, photo, progressListener);
            bodyBuilder.addPart(headers, body);

            Request.Builder requestBuilder = new Request.Builder()
                    .addHeader("Accept", "application/json,text/plain")
                    .addHeader("Accept-Language", "en-us")
                    .addHeader("Proxy-Connection", "keep-alive")
                    .addHeader("Gardafen-API-Request-Token", requestToken)
                    .addHeader("Mobile-APP-Request", SdkUtils.buildDeviceInfoJson(context))
                    .tag(photo.uuid)
                    .url(fullUrl)
                    .post(bodyBuilder.build());


            this.addAuthHeaders(requestBuilder);

            Request request;
            if (!(requestBuilder instanceof Request.Builder)) {
                request = requestBuilder.build();
            } else {
                request = OkHttp3Instrumentation.build(requestBuilder);
            }
            Logger2.logInfo(this, " url: " + fullUrl);

            OkHttpClient okHttpClient = this.httpClient;
            Call finalCall = !(okHttpClient instanceof OkHttpClient) ? okHttpClient.newCall(request) : OkHttp3Instrumentation.newCall(okHttpClient, request);
            Response response = finalCall.execute();
            Logger2.logInfo(this, " code: " + response.code());
            if (response.code() != 200) {
                String errorMessage = Translations.getErrorMessage();
                try {
                    String responseBody = response.body().string();
                    Logger2.logInfo(this, " response: " + responseBody);
                    errorMessage = new JSONObject(responseBody).optString("error");
                } catch (Exception ex) {
                    // ignore
                }

                return new Pair<>(Boolean.FALSE, new ApiError(response.code(), errorMessage));
            } else {
                try {
                    String responseBody = response.body().string();
                    Logger2.logInfo(this, " response: " + responseBody);

                    JSONObject json = new JSONObject(responseBody);

                    // Success is status not "error"; without status, errors is "null" or "[]";
                    // without errors, error is "null"; with none of these, true. E.g.
                    // {"errors":[]} gives true and {"error":"Bad"} gives false.
                    boolean success = true;
                    try {
                        success = !"error".equals(json.getString("status"));
                    } catch (JSONException ex) {
                        try {
                            String errorsMsg = json.getString("errors");
                            success = "null".equals(errorsMsg) || "[]".equals(errorsMsg);
                        } catch (JSONException e) {
                            try {
                                String errorMsg = json.getString("error");
                                success = "null".equals(errorMsg);
                            } catch (JSONException ex2) {
                                success = true;
                            }
                        }
                    }
                    return new Pair<>(success, json);
                } catch (Exception ex) {
                    Logger2.logError(this, " response exception: " + ex.getMessage());
                    return new Pair<>(Boolean.FALSE, new ApiError(500, Translations.getErrorMessage()));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger2.logError(this, " api call exception: " + ex.getClass() + " : " + ex.getMessage());
            return new Pair<>(Boolean.FALSE, new ApiError(500, Translations.getErrorMessage()));
        }
    }

    /**
     * Precedence: jwt_token with refresh_token gives OAuth tokens, jwt_token alone gives JWT auth,
     * and person_id or a client_id and client_token pair gives basic auth; SSO and auth data are
     * updated afterwards in every case, so an absent field clears its in-memory value.
     */
    public void storeLoginResponse(JSONObject response) {
        if (response.has("jwt_token") && response.has("refresh_token")) {
            this.saveOauthTokens(response);
        } else if (response.has("jwt_token")) {
            this.applyJwtResponse(response);
        } else if (response.has("person_id") || (response.has("client_id") && response.has("client_token"))) {
            this.saveCredentials(response);
        }

        this.updateSsoAuth(response);
        this.updateAuthData(response);
    }

    /**
     * A client_id and client_token pair overrides person_id and authentication_token; missing
     * fields become "" through optString, and the first stored row is reused rather than adding
     * another.
     */
    public void saveCredentials(JSONObject response) {
        clearAuth();

        String username = response.optString("person_id");
        String password = response.optString("authentication_token");
        String twoFactorToken = response.optString("two_factor_token");
        String clientId = response.optString("client_id");
        String clientToken = response.optString("client_token");
        String clientRefreshToken = response.optString("client_refresh_token");

        if (!clientId.isEmpty() && !clientToken.isEmpty()) {
            username = clientId;
            password = clientToken;
        }

        HTTPCredential credentials = null;
        if (!SdkUtils.isStandaloneSdk()) {
            List<HTTPCredential> credentialList = new Select().from(HTTPCredential.class).execute();
            if (credentialList == null || credentialList.size() == 0) {
                credentials = new HTTPCredential();
            } else {
                credentials = credentialList.get(0);
            }
        } else {
            credentials = new HTTPCredential();
        }

        this.basicAuthHeader = Credentials.basic(username, password);
        // The refresh token is used in memory only when non-empty but is always stored, possibly
        // as "".
        if (!clientRefreshToken.isEmpty()) {
            this.refreshToken = clientRefreshToken;
        }
        credentials.user = username;
        credentials.password = password;
        credentials.refreshToken = clientRefreshToken;

        // An empty two-factor token leaves any value already on a reused row unchanged.
        if (!twoFactorToken.isEmpty()) {
            credentials.twoFactorToken = twoFactorToken;
        }

        if (!SdkUtils.isStandaloneSdk()) {
            credentials.save();
        }
    }

    /**
     * Both tokens come from optString, so a missing refresh_token stores "" and addAuthHeaders
     * still sends it; in standalone mode nothing is persisted.
     */
    public void saveOauthTokens(JSONObject response) {
        this.clearAuth();
        this.accessToken = response.optString("jwt_token");
        this.refreshToken = response.optString("refresh_token");

        OauthParams oauth = new OauthParams();
        oauth.accessToken = this.accessToken;
        oauth.refreshToken = this.refreshToken;

        if (!SdkUtils.isStandaloneSdk()) {
            SdkCore.lifecycle.clearCredentials();
            oauth.save();
        }
    }

    /**
     * Only the previous call for the same path is cancelled; returning the query with the result
     * lets the caller match a response to the term it asked for, and (null, null) marks failure or
     * an error payload.
     */
    public Pair<String, JSONObject> searchEhr(final MainActivity activity, String query, String path) {
        if (path.equals("/ehr/allergy_search_v2") && this.allergySearchCall != null && !this.allergySearchCall.isCanceled()) {
            this.allergySearchCall.cancel();
        } else if (path.equals("ehr/drug_search") && this.drugSearchCall != null && !this.drugSearchCall.isCanceled()) {
            this.drugSearchCall.cancel();
        }
        final HashMap params = new HashMap();
        params.put("term", query);
        Pair<Boolean, Object> result = makeApiCall(HttpMethod.GET, path, params, false);
        if (result.first) {
            final Pair<Integer, String> responseError = toErrorPair((JSONObject) result.second);
            if (responseError.first != -1) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showError(responseError.second);
                    }
                });
                return new Pair<>(null, null);
            }
            return new Pair<>(query, (JSONObject) result.second);
        }
        return new Pair<>(null, null);
    }

    /**
     * POST is the only value whose params go in a JSON body; the other three send them as a query
     * string.
     */
    public enum HttpMethod {
        GET,
        POST,
        HEAD,
        DELETE
    }
}
