package app.session.join;

public enum SyncSource {
    PROVIDER,
    HEARTBEAT;

    /**
     * Built once from values(), so it follows the declaration order PROVIDER, HEARTBEAT.
     */
    private static final xm.a_2 entries = xm.b_2.a(values());
}
