/*
 * Starts a Branch session whose result goes to one listener made per instance, calling
 * DeepLinkHandler.reset before each start.
 */
package app.ui;

import io.branch.referral.Branch;

public final class BranchInitializer {

    private final BranchInitListener listener;


    public final void init() {
        DeepLinkHandler.reset();
        Branch.sessionBuilder(null).withCallback(this.listener).init();
    }

    public BranchInitializer() {
        this.listener = new BranchInitListener();
    }
}
