/*
 * Handles the Branch session result. When referring params arrive, it works out an action type,
 * writes it back into the params under "action_type", and passes the serialized params to
 * DeepLinkHandler as the pending link.
 */
package app.ui;

import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONException;
import org.json.JSONObject;

public final class BranchInitListener implements Branch.BranchReferralInitListener {

    @Override
    public void onInitFinished(JSONObject referringParams, BranchError error) {
        if(referringParams == null) {
            return;
        }

        Logger2.logInfo(this, "branch.io onInitFinished, referringParams: " + referringParams);

        // A non-empty "mobile_url" always wins and gives "url". Otherwise the params' own "type"
        // is used, which optString returns as an empty string when it is absent.
        String actionType;
        if(!TextUtils.isEmpty(referringParams.optString("mobile_url"))) {
            actionType = "url";
        } else {
            actionType = referringParams.optString("type");
        }

        Logger2.logInfo(this, "branch.io onInitFinished, actionType: " + actionType);

        // Params with no action type are dropped, so no pending link is set. A failed put is only
        // logged, and the link is still stored without "action_type".
        if(!TextUtils.isEmpty(actionType)) {
            try {
                referringParams.put("action_type", actionType);
            } catch (JSONException e) {
                Logger2.logError(this, "branch.io onInitFinished, error: " + e.getMessage());
            }
        } else {
            return;
        }

        DeepLinkHandler.setPendingLink(JSONObjectInstrumentation.toString(referringParams));
    }

    BranchInitListener() {}

}
