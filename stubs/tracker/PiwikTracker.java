// Stand-in for the Piwik/Matomo Android tracker (not served by the registry): queues hits, dispatch drops them.
package tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PiwikTracker {
    private final String url;
    private final int siteId;
    private final String name;
    private final String visitorId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    private final List<Map<String, String>> queue = new ArrayList<>();

    PiwikTracker(String url, int siteId, String name) {
        this.url = url;
        this.siteId = siteId;
        this.name = name;
    }

    public String getVisitorId() {
        return visitorId;
    }

    public synchronized void track(Map<String, String> params) {
        queue.add(params);
    }

    /** Queues an event hit (category e_c, action e_a). */
    private void event(String category, String action) {
        Map<String, String> params = new HashMap<>();
        params.put("e_c", category);
        params.put("e_a", action);
        track(params);
    }

    public void logException(Exception exception) {
        event("Exception", String.valueOf(exception.getMessage()));
    }

    public void trackLogin() {
        event("Login", "Login");
    }

    /**
     * The real tracker sends queued hits to its url on dispatch; here they are discarded, and url,
     * siteId and name go unused.
     */
    public synchronized void dispatch() {
        queue.clear();
    }
}
