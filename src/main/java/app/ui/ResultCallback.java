/*
 * Outcome of an OAuthWebView attempt: whether to retry the regular login, and whether a password
 * change is required.
 */
package app.ui;

public interface ResultCallback {
    void onResult(boolean retryLogin, boolean passwordChangeRequired);
}
