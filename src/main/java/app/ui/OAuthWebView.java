/*
 * Runs a hidden, zero-sized WebView that fills a web login form with the given credentials and
 * watches each finished page until the redirect URL carries tokens. The parameters name the form
 * elements, plus URL fragments that must all appear for success, fragments any one of which ends
 * the attempt, and a redirect limit. Each finished page restarts a 20-second timeout and reads an
 * error element. processPageResult then submits the form, saves the tokens, switches to password
 * change, or calls fallBack. fallBack detaches the view and tells the ResultCallback whether to
 * retry.
 */
package app.ui;

import android.net.http.SslError;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.SdkCore;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OAuthWebView extends WebView {

    private ResultCallback resultCallback;
    public boolean passwordChangeRequired;

    /**
     * Incremented on every finished page and decremented once per changePassword call. It is
     * compared with maxRedirects.
     */
    private int redirectCount;
    private boolean showErrors = true;
    private MainActivity activity;
    private ViewGroup parentView;

    private Handler handler;
    private JSONArray stopConditions;
    private JSONArray conditions;
    /**
     * -1 marks the parameter as missing, and the constructor then falls back.
     */
    private int maxRedirects = -1;
    private String usernameFieldId = "";
    private String passwordFieldId = "";
    private String loginButtonId = "";
    private String errorFieldId = "";
    private String changePasswordUrlMatch = "";
    private String changePasswordFieldId = "";
    private String changePasswordConfirmFieldId = "";
    private String changePasswordSubmitId = "";
    private String changePasswordErrorClass = "";

    private String username = "";
    private String password = "";

    /**
     * Posted on handler by scheduleTimeout; it fires only if nothing cancels or reposts it within
     * the delay.
     */
    private Runnable timeoutRunnable = () -> {

        onTimeout();

    };

    public OAuthWebView(MainActivity activity, String url, JSONObject parameters, ViewGroup parentView, boolean showErrors, ResultCallback callback) {

        super(activity);

        this.parentView = parentView;
        this.resultCallback = callback;
        this.activity = activity;
        this.showErrors = showErrors;
        this.handler = new Handler();

        // Zero size keeps the page invisible while it still loads inside the parent view.
        setLayoutParams(new ViewGroup.LayoutParams(0, 0));

        username = parameters.optString("username");
        password = parameters.optString("password");

        usernameFieldId = parameters.optString("form_element_username");
        passwordFieldId = parameters.optString("form_element_password");
        loginButtonId = parameters.optString("form_element_login_button");
        errorFieldId = parameters.optString("form_element_error");
        changePasswordUrlMatch = parameters.optString("oauth_change_password_url_match");
        changePasswordFieldId = parameters.optString("form_element_change_password");
        changePasswordConfirmFieldId = parameters.optString("form_element_change_password_confirm");
        changePasswordSubmitId = parameters.optString("form_element_change_password_submit");
        changePasswordErrorClass = parameters.optString("form_element_change_password_error_class");

        maxRedirects = parameters.optInt("max_redirects", -1);
        stopConditions = parameters.optJSONArray("stop_conditions");
        conditions = parameters.optJSONArray("conditions");

        // If any required value is missing, fallBack runs during construction. The callback then
        // hears (true, false), and this view is never added or loaded.
        if (username.isEmpty() || password.isEmpty() || usernameFieldId.isEmpty() || passwordFieldId.isEmpty() || loginButtonId.isEmpty() || conditions == null || conditions.length() == 0 || stopConditions == null || maxRedirects == -1) {
            fallBack("error processing oauth params", true);
            return;
        }

        setWebChromeClient(new WebChromeClient());

        // Cache, form data, SSL choices and all cookies are cleared, so the login page loads
        // without any earlier session.
        clearSslPreferences();
        clearCache(true);
        clearFormData();

        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setLoadsImagesAutomatically(false);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        getSettings().setCacheMode(2);
        clearSessionData();

        setWebViewClient(new WebViewClient() {

            private void reportPageResult(String pageUrl, String errorResult) {
                processPageResult(errorResult, pageUrl);
            }

            @Override
            public void onPageFinished(final WebView webView, final String pageUrl) {

                super.onPageFinished(webView, pageUrl);

                if (pageUrl == null) {
                    return;
                }

                // Each finished page resets the timeout, so the 20 seconds apply per page rather
                // than to the whole flow.
                scheduleTimeout();

                Logger2.logInfo(this, "oauth redirect, url: " + pageUrl);


                // evaluateJavascript returns the element text JSON-encoded: "null" when the
                // element is missing and "\"\"" when it is empty. The callback runs later, after
                // redirectCount++, so processPageResult sees a count that includes this page. With
                // max_redirects 3, the third finished page falls back unless an error is found
                // first.
                OAuthWebView.this.evaluateJavascript("document.getElementById('" + errorFieldId + "').textContent;", errorResult -> {
                    reportPageResult(pageUrl, errorResult);
                });

                redirectCount ++;

            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError error) {
                super.onReceivedError(webView, webResourceRequest, error);
                // Any resource error ends the attempt with a retry of the regular login.
                fallBack("web resource error", true);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                // The default handling cancels the load, and the attempt ends with a retry.
                fallBack("ssl error", true);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourcesRequest) {
                // Returning false lets the WebView follow every redirect itself, so each one
                // reaches onPageFinished.
                return false;
            }
        });

        // The view is attached before loading. The first timeout covers the initial load, before
        // any page has finished.
        parentView.addView(OAuthWebView.this);
        loadUrl(url);
        scheduleTimeout();

    }

    /**
     * An empty array gives true.
     */
    private boolean containsAllStrings(String url, JSONArray strings) {

        for (int i = 0; i < strings.length(); i++) {
            String string = strings.optString(i);
            if (!url.contains(string)) {
                return false;
            }
        }

        return true;

    }

    /**
     * An empty array gives false, so an empty stop_conditions never ends the attempt.
     */
    private boolean containsAnyString(String url, JSONArray strings) {

        for (int i = 0; i < strings.length(); i++) {
            String string = strings.optString(i);
            if (url.contains(string)) {
                return true;
            }
        }

        return false;

    }

    private void clearSessionData() {
        // Clear OAuth session
        var cookieManager = CookieManager.getInstance();
        // A null callback means removal is not awaited; flush then persists the emptied store.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    /**
     * errorResult is the value of the field-filling script and is not used here; the submit click
     * comes after the password fields are set.
     */
    private void clickSubmit(String errorResult) {
        loadUrl("javascript:var Submit = document.getElementById('" + changePasswordSubmitId + "').click();");
    }

    private void onTimeout() {
        stopLoading();
        fallBack("webview loading timeout", true);
    }

    /**
     * Reads the change-password error element. When it is missing or empty, the callback gets
     * (false, true), and changePassword continues from this state. Any text is reported,
     * optionally shown with quotes removed, and ends with (false, false).
     */
    private void onPasswordChangeError(String errorResult) {

        Logger2.logInfo(this, changePasswordErrorClass + " element value: " + errorResult);

        if(errorResult == null || errorResult.isEmpty() || errorResult.equals("null") || errorResult.equals("\"\"")) {
            resultCallback.onResult(false, true);
        } else {
            SdkCore.config.reportException(new Exception("OAuthFailed: " + errorResult));
            if (showErrors) {
                activity.showError(errorResult.replace("\"", ""));
            }

            if(resultCallback != null) {
                resultCallback.onResult(false, false);
            }
        }

    }

    /**
     * Every failure path ends here. Clearing handler callbacks cancels the pending timeout. The
     * reason is logged and tracked, and retryLogin is passed through, while the second callback
     * argument is always false. The loop removes the first OAuthWebView child found in the parent.
     */
    private void fallBack(String reason, boolean retryLogin) {

        Logger2.logError(this, "oauthFallback, reason: " + reason);

        // Record the fallback event
        if(SdkCore.config != null) {
            SdkCore.config.trackEvent("Oauth login fallback", reason, "");
        }

        // Stop timeout runnable
        handler.removeCallbacksAndMessages(null);

        // Stop further loads so no later page reports a result again
        stopLoading();
        setWebViewClient(new WebViewClient());

        // Remove the web view from its parent view
        for (int i = 0; i < parentView.getChildCount(); i++) {
            View childView = parentView.getChildAt(i);
            if (childView instanceof OAuthWebView) {
                parentView.removeViewAt(i);
                break;
            }
        }

        // Notify the callback whether to retry with the regular login
        if(resultCallback != null) {
            resultCallback.onResult(retryLogin, false);
        }
    }

    private void processPageResult(String errorResult, String pageUrl) {

        // The checks run in a fixed order. A page error beats the redirect limit, then stop
        // conditions, then the password-change URL, then form filling, then token parsing. Both
        // "null" and "\"\"" mean the error element had no text.
        if (errorResult != null && !errorResult.equals("null") && !errorResult.equals("\"\"")) {

            // An error was detected on the page, show it to the user
            if (showErrors) {
                activity.showError(SdkCore.config.localize("Incorrect Username or Password"));
            }

            // The callback is called here by fallBack.
            fallBack(errorResult, false);

        } else if (redirectCount >= maxRedirects) {

            fallBack("oauth max redirects count reached", true);

        } else if (containsAnyString(pageUrl, stopConditions)) {

            fallBack("oauth stop condition detected", true);

        } else if (!changePasswordUrlMatch.isEmpty() && pageUrl.contains(changePasswordUrlMatch)) {

            // The timeout is cancelled here, so the change-password page can wait for a new
            // password without the 20-second limit.
            passwordChangeRequired = true;
            handler.removeCallbacksAndMessages(null);
            evaluateJavascript("document.getElementsByClassName('" + changePasswordErrorClass + "')[0].textContent;", this::onPasswordChangeError);

        } else if (!containsAllStrings(pageUrl, conditions)) {

            // Until every condition fragment appears in the URL, each finished page fills the
            // username and password again and clicks login. JSONObject.quote turns the credentials
            // into quoted JS string literals.
            loadUrl("javascript:" +
                    "var eUsername = document.getElementById('" + usernameFieldId + "').value=" + JSONObject.quote(username) + "; " +
                    "var ePassword = document.getElementById('" + passwordFieldId + "').value=" + JSONObject.quote(password) + "; " +
                    "var eLoginButton = document.getElementById('" + loginButtonId + "').click();");

        } else {

            handler.removeCallbacksAndMessages(null);

            try {
                // Parse response
                var values = new URI(pageUrl).getFragment().split("&");
                var refreshToken = "";
                var accessToken = "";
                for (var i : values) {
                    if (i.startsWith("refresh_token=")) {
                        refreshToken = i.replace("refresh_token=", "");
                    } else if (i.startsWith("access_token=")) {
                        accessToken = i.replace("access_token=", "");
                    }
                }

                // Both tokens are required; one alone is treated as a failure.
                if (accessToken.isEmpty() || refreshToken.isEmpty()) {
                    fallBack("error retrieving oauth tokens", true);
                    return;
                }

                Logger2.logInfo(this, "oauth login success");

                JSONObject result = new JSONObject();
                result.put("jwt_token", accessToken);
                result.put("refresh_token", refreshToken);

                // The tokens are saved before the callback reports (true, false) for success.
                SdkCore.apiConfig.saveOauthTokens(result);

                resultCallback.onResult(true, false);

            } catch (Exception e) {
                fallBack("error parsing oauth response", true);
            }
        }
    }

    private void scheduleTimeout() {
        // Clearing every pending callback first keeps at most one timeout queued.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(timeoutRunnable,  20_000);
    }


    /**
     * Continues after a password-change page and replaces the callback. It sets the new password
     * in both fields, fires an Enter keyup on the confirm field, and then clickSubmit presses
     * submit. The decrement offsets the increment of the page that follows. That page also
     * restarts the timeout.
     */
    public void changePassword(String password, ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
        OAuthWebView.this.evaluateJavascript("document.getElementById('" + changePasswordFieldId + "').value=" + JSONObject.quote(password) + ";" +
                "document.getElementById('" + changePasswordConfirmFieldId + "').value=" + JSONObject.quote(password) + ";" +
                "document.getElementById('" + changePasswordConfirmFieldId + "').dispatchEvent(new KeyboardEvent('keyup',{'key':'Enter'}));", this::clickSubmit);
        redirectCount--;
    }
}
