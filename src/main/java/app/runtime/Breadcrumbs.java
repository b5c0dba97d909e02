/*
 * Forwards breadcrumb names to New Relic; the class cannot be instantiated.
 */
package app.runtime;

import com.newrelic.agent.android.NewRelic;

public final class Breadcrumbs {
    private Breadcrumbs() {
    }

    public static void leave(String name) {
        NewRelic.recordBreadcrumb(name);
    }
}
