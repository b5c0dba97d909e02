// Stand-in for the Piwik/Matomo Android tracker builder (not served by the registry).
package tracker;

public class PiwikTrackerBuilder {
    private final String url;
    private final int siteId;
    private final String name;

    public PiwikTrackerBuilder(String url, int siteId, String name) {
        this.url = url;
        this.siteId = siteId;
        this.name = name;
    }

    /**
     * The PiwikUtil argument is ignored here.
     */
    public PiwikTracker build(PiwikUtil piwik) {
        return new PiwikTracker(url, siteId, name);
    }
}
