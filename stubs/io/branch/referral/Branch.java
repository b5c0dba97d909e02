// Stand-in for Branch.io's Android SDK (io.branch.sdk.android, not served by the registry): a session with no referral.
package io.branch.referral;

import android.app.Activity;

import org.json.JSONObject;

public final class Branch {
    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public static InitSessionBuilder sessionBuilder(Activity activity) {
        return new InitSessionBuilder();
    }

    public static final class InitSessionBuilder {
        private BranchReferralInitListener callback;

        public InitSessionBuilder withCallback(BranchReferralInitListener callback) {
            this.callback = callback;
            return this;
        }

        /** Without the Branch service there is no referring link: empty params, no error. */
        public void init() {
            // Runs the callback at once, inside init(), while Branch calls it later, once its
            // session request returns.
            if (callback != null) callback.onInitFinished(new JSONObject(), null);
        }
    }
}
