/*
 * Shows an agreement in a web view and decides whether its accept button is hidden, disabled or
 * enabled, based on a parameter map. setAgreementParams stores the map and the read-only flag and
 * clears the scrolled flag. onScreenSet binds the views and evaluates the state.
 * setScrolledToEnd(true) evaluates it again. When the action code demands reading, acceptance
 * waits until the end has been reached, and possibly for the web view's bottom callback. Each time
 * the screen is hidden, an optional completion callback runs.
 */
package app.screens;

import res.CardLayoutHelper;
import res.ColorIds;

import android.view.View;
import android.widget.TextView;

import app.screens2.BaseScreen;

import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.views.ObservableWebView;
import com.gardafen.members.sdk.views.TDTextView;

import java.util.HashMap;

/**
 * Displays an agreement in a web view.
 */
public final class AgreementScreen extends BaseScreen {

    /**
     * Parameter map read by key: "action_code", "file_url" and "agreement_name". Values are cast
     * to String, so each present value must be a String.
     */
    public HashMap agreementParams;
    public String acceptanceMessage;
    public BaseScreen linkedScreen;
    public boolean readOnly;
    public String agreementLabel;
    /**
     * Not cleared after it runs, so it fires again on every later hide.
     */
    public Runnable onCompleteCallback = null;

    /**
     * Set only through setScrolledToEnd; setAgreementParams resets it to false for each new
     * agreement.
     */
    private boolean scrolledToEnd;
    private TextView titleView;
    TDTextView acceptButton;
    private ObservableWebView webView;
    View cancelButton;

    /**
     * The color and the enabled flag change together. This runs directly, or later from the web
     * view's reach-bottom callback.
     */
    private void enableAcceptButton() {
        acceptButton.setTextColor(activity.getResources().getColor(ColorIds.acceptEnabled));
        acceptButton.setEnabled(true);
    }

    @Override
    public void onScreenHidden() {
        super.onScreenHidden();
        if (onCompleteCallback != null) {
            onCompleteCallback.run();
        }
    }

    public void hideAcceptButton() {
        acceptButton.setVisibility(View.GONE);
    }

    /**
     * True when the action code contains both "Read" and "Required", e.g. "ReadRequired". A
     * missing key or a null map gives false.
     */
    public boolean requiresReadAgreement() {
        boolean b = false;
        if (agreementParams != null && agreementParams.containsKey("action_code")) {
            String actionCode = (String) agreementParams.get("action_code");
            if (actionCode.contains("Read") && actionCode.contains("Required")) {
                b = true;
            }
        }
        return b;
    }

    public boolean isScrolledToEnd() {
        return scrolledToEnd;
    }

    /**
     * Falls back to a localized default when the label is null or empty.
     */
    public String getReviewMessage() {
        if (agreementLabel == null || agreementLabel.isEmpty()) {
            return SdkCore.config.localize("Please review the agreement completely before accepting");
        }
        return agreementLabel;
    }

    public void setAgreementParams(HashMap params, boolean readOnly) {
        // Passing false here skips updateAcceptState, so the state is only evaluated later, with
        // the new map in place.
        setScrolledToEnd(false);
        agreementParams = params;
        this.readOnly = readOnly;
    }

    /**
     * Only true triggers a re-evaluation; clearing the flag leaves the button as it is.
     */
    public void setScrolledToEnd(boolean scrolledToEnd) {
        this.scrolledToEnd = scrolledToEnd;
        if (scrolledToEnd) {
            updateAcceptState();
        }
    }

    /**
     * Does nothing without a map. The button part also needs both contentView and webView, which
     * onScreenSet fills.
     */
    public void updateAcceptState() {
        if (agreementParams == null) return;

        if (contentView != null && webView != null) {
            if (readOnly) {
                hideAcceptButton();
            } else {
                // The button starts in the disabled color; the branches below decide whether it
                // gets enabled.
                acceptButton.setTextColor(activity.getResources().getColor(ColorIds.acceptDisabled));
                if (requiresReadAgreement()) {
                    if (isScrolledToEnd()) {
                        activity.markRead();
                        // If the parent is taller than the web view, the content is treated as
                        // fully shown and the button is enabled now. Otherwise enabling waits for
                        // the web view to report reaching its bottom.
                        if (((View) webView.getParent()).getHeight() > webView.getHeight()) {
                            enableAcceptButton();
                        } else {
                            webView.setScrollCallback(new ObservableWebView.ReachBottomListener() {
                                @Override
                                public void onReachBottom() {
                                    enableAcceptButton();
                                }

                            });
                        }
                        activity.showMessage(getReviewMessage());
                    }
                } else {
                    // Agreements that don't demand reading can be accepted at once.
                    enableAcceptButton();
                }
            }
        }

        String url = null;
        if (agreementParams.containsKey("file_url")) {
            url = (String) agreementParams.get("file_url");
        }
        // With no file to show, the button is enabled anyway, so the user isn't stuck behind an
        // unreachable end.
        if (url == null || url.isEmpty()) {
            activity.showMessage(SdkCore.config.localize("File not found"));
            if (acceptButton != null) {
                enableAcceptButton();
            }
        }

        if (agreementParams.containsKey("agreement_name")) {
            String title = (String) agreementParams.get("agreement_name");
            if (title != null && !title.isEmpty()) {
                if (titleView != null) {
                    titleView.setText(title);
                }
            }
        }
    }

    @Override
    public void onScreenSet(Screen screen) {
        super.onScreenSet(screen);
        if (contentView != null) {
            cancelButton = contentView.findViewById(CardLayoutHelper.agreementCancel);
            acceptButton = contentView.findViewById(CardLayoutHelper.agreementAccept);
            // Starts disabled; updateAcceptState below enables it when the rules allow.
            acceptButton.setEnabled(false);
            webView = contentView.findViewById(CardLayoutHelper.agreementWebView);
            titleView = contentView.findViewById(CardLayoutHelper.agreementTitle);

            if (SdkCore.enabled) {
                if (cancelButton != null) {
                    cancelButton.setContentDescription("_CallToActionButton_webView_Cancel");
                }
                if (acceptButton != null) {
                    acceptButton.setContentDescription("_CallToActionButton_webView_Accept");
                }
            }
        }
        // Runs even when contentView is null. In that case only the file-url and title checks can
        // act.
        updateAcceptState();
    }
}
