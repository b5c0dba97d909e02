/*
 * Runs an OAuth authorization through AppAuth, driven by an Action's value and data. The
 * constructor builds the service configuration, the request with its PKCE, scope, hint and extra
 * parameters, and the success action in that order; any failure there is only logged and leaves
 * the later fields unset. startAuthorization opens the request in a Custom Tab and listens for the
 * matching activity result. handleAuthorizationResponse turns that result into the success action
 * carrying code and state, which then runs on the top screen.
 */
package oauth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.ui.ColorUtils2;
import app.ui.JsonConverter;
import app.ui.ScreenParser;
import app.ui.Logger2;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.Action;

import java.util.HashMap;

import androidx.browser.customtabs.CustomTabsIntent;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationServiceConfiguration;

import org.json.JSONObject;

import net.openid.appauth.AuthorizationService;

public final class AppAuthAction {

    private Activity activity;
    private Action action;
    /**
     * Parsed from oAuth_success_action; every successful response reuses and mutates this same
     * object.
     */
    private Action successAction;
    private String toolbarColor = "";

    private AuthorizationRequest authRequest;

    public AppAuthAction(Activity activity, Action action) {
        this.activity = activity;
        this.action = action;
        try {
            AuthorizationServiceConfiguration serviceConfig = buildServiceConfiguration();
            AuthorizationRequest.Builder builder = buildRequestBuilder(serviceConfig);
            applyRequestParams(builder);
            // Read after applyRequestParams, so an exception there leaves toolbarColor empty and
            // authRequest null.
            toolbarColor = action.data.optString("toolbar_color");
            authRequest = builder.build();
            // parse post completion action
            successAction = ScreenParser.parseAction(action.data.optJSONObject("oAuth_success_action"));
            Logger2.logInfo(this, "postAuthAction: "+successAction);
        } catch (Exception ex) {
            Logger2.logError(this, "appAuthAction error: "+ex.getMessage());
        }
    }

    /**
     * A missing client_id or redirect_uri becomes an empty value; only response_type has a
     * default, code.
     */
    private AuthorizationRequest.Builder buildRequestBuilder(AuthorizationServiceConfiguration config){
        // required params
        String clientId = action.data.optString("client_id");
        Logger2.logInfo(this,"appAuthAction, clientId: "+clientId);
        Uri redirectUri = Uri.parse(action.data.optString("redirect_uri"));
        Logger2.logInfo(this,"appAuthAction, redirectUri: "+redirectUri);
        String responseType = action.data.optString("response_type");
        if(responseType.isEmpty()){
            responseType = "code";
        }
        Logger2.logInfo(this,"appAuthAction, response_type: "+responseType);
        return new AuthorizationRequest.Builder(config, clientId, responseType, redirectUri);
    }

    /**
     * Authorization endpoint comes from action.value, token endpoint from token_endpoint in the
     * data.
     */
    private AuthorizationServiceConfiguration buildServiceConfiguration(){
        // required params
        Uri authorizeUri = Uri.parse(action.value);
        Logger2.logInfo(this,"appAuthAction, authorizeUri: "+authorizeUri);
        Uri tokenUri = Uri.parse(action.data.optString("token_endpoint"));
        Logger2.logInfo(this,"appAuthAction, tokenUri: "+tokenUri);
        // service configuration
        return  new AuthorizationServiceConfiguration(authorizeUri, tokenUri);
    }

    private void applyRequestParams(AuthorizationRequest.Builder requestBuilder){
        // optional params
        String state = action.data.optString("state");
        if (!state.isEmpty()) {
            // state is recommended to present user,
            // to prevent x-site forgery
            requestBuilder.setState(state);
        }

        String codeVerifier = action.data.optString("code_verifier");
        String codeChallenge = action.data.optString("code_challenge");
        String codeChallengeMethod = action.data.optString("code_challenge_method");

        // PKCE has three cases: challenge and method given, used with the verifier or a
        // placeholder; only a verifier given, from which the library derives the challenge;
        // neither given, handled last.
        if(!codeChallenge.isEmpty() && !codeChallengeMethod.isEmpty()){
            Logger2.logInfo(this,"appAuthAction, codeChallenge: "+codeChallenge+", method: "+codeChallengeMethod);
            if(codeVerifier.isEmpty()){
                // library requires both codeVerifier and codeChallenge to be present
                // if codeVerifier is empty, a placeholder value is used
                codeVerifier = "___________________________________________";
            }
            requestBuilder.setCodeVerifier(codeVerifier, codeChallenge, codeChallengeMethod);
        } else if(!codeVerifier.isEmpty()) {
            requestBuilder.setCodeVerifier(codeVerifier);
        } else {
            // clear old code verifier if previous code in use
            requestBuilder.setCodeVerifier(null);
        }

        String scope = action.data.optString("scope");
        if (!scope.isEmpty()) {
            Logger2.logInfo(this,"appAuthAction, scope: "+scope);
            requestBuilder.setScope(scope);
        }

        String loginHint = action.data.optString("login_hint");
        if(!loginHint.isEmpty()){
            Logger2.logInfo(this,"appAuthAction, loginHint: "+loginHint);
            requestBuilder.setLoginHint(loginHint);
        }
        // custom auth params
        JSONObject authParams = action.data.optJSONObject("auth_params");
        // Parameters that fail to convert are dropped silently and the request goes out without
        // them.
        if (authParams != null) {
            try {
                HashMap params = JsonConverter.toMap(authParams);
                Logger2.logInfo(this,"appAuthAction, params: "+params);
                requestBuilder.setAdditionalParameters(params);
            } catch (Exception ignored){

            }
        }
    }

    /**
     * Requires activity to be a MainActivity; otherwise the cast throws before any browser opens
     * and the catch only logs.
     */
    public void startAuthorization() {
        try {
            AuthorizationService authService = new AuthorizationService(activity);
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            // An empty toolbar_color keeps the Custom Tab's default toolbar.
            if(!toolbarColor.isEmpty()){
                int color = ColorUtils2.parseColor(activity, toolbarColor);
                builder.setToolbarColor(color);
            }
            Intent intent = authService.getAuthorizationRequestIntent(authRequest, builder.build());
            // The activity's result for this request code goes to handleAuthorizationResponse, and
            // the success action it gives runs on the top screen.
            int requestCode = 123321;
            ((MainActivity) activity).setActivityResultListener((code, result, data) -> {
                // Another request code or a missing intent gives null, so nothing runs.
                Action next = code == requestCode && data != null ? handleAuthorizationResponse(data) : null;
                if (next != null) MainActivity.instance.rootController.getTopScreen().performAction(next, null);
            });
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception ex) {
            Logger2.logError(this, "appAuthAction authorization error: "+ex.getMessage());
        }
    }

    /**
     * Returns successAction only when the intent carries a response, no exception and a success
     * action was parsed; e.g. code abc and state xyz set code=abc and state=xyz in its data,
     * overwriting values from any earlier call.
     */
    public Action handleAuthorizationResponse(Intent response) {
        AuthorizationResponse authorizationResponse = AuthorizationResponse.fromIntent(response);
        AuthorizationException authorizationException = AuthorizationException.fromIntent(response);
        if(authorizationResponse != null && authorizationException == null){
            if (successAction != null){
                try {
                    if( successAction.data == null){
                        successAction.data = new JSONObject();
                    }
                    successAction.data.put("code", authorizationResponse.authorizationCode);
                    successAction.data.put("state", authorizationResponse.state);
                } catch (Exception ignored){

                }

                // Server extras go under additional_params only when there are any.
                if(!authorizationResponse.additionalParameters.isEmpty()){
                    try {
                        successAction.data.put("additional_params", JsonConverter.toJsonValue(authorizationResponse.additionalParameters));
                    } catch (Exception ignored){

                    }
                }
                return successAction;
            }
        }

        // Errors are logged and reported through SdkCore.config; with neither response nor
        // exception the method just returns null.
        if(authorizationException != null){
            Logger2.logError(this, "appAuth authorization exception: "+authorizationException.toString());
            SdkCore.config.reportException(new Exception(authorizationException));
        }

        return null;
    }

}
