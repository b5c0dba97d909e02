package app.ui;

/**
 * Clears earlier deep-link state and then starts a new referral session.
 */
public final class BranchInitializer {

    private final BranchInitListener listener;


    public final void init() {
        DeepLinkHandler.reset();
        fl.ReferralClient.newSession(null).withListener(this.listener).start();
    }

    public BranchInitializer() {
        this.listener = new BranchInitListener();
    }
}
