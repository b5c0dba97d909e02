// Stand-in for the Piwik/Matomo Android track helper (not served by the registry): collects a hit's parameters.
package trackhelper;

import java.util.HashMap;
import java.util.Map;

import tracker.PiwikTracker;

public class PiwikParams {
    private final Map<String, String> params = new HashMap<>();

    public static PiwikParams track() {
        return new PiwikParams();
    }

    public PiwikParams dimension(int id, String value) {
        params.put("dimension" + id, value);
        return this;
    }

    public PiwikParams event(String category, String action) {
        params.put("e_c", category);
        params.put("e_a", action);
        return this;
    }

    public PiwikParams name(String name) {
        params.put("e_n", name);
        return this;
    }

    public PiwikParams screen(String path) {
        params.put("url", path);
        return this;
    }

    public void with(PiwikTracker tracker) {
        tracker.track(params);
    }
}
