/*
 * Holds the event source passed in and a component logger created under the name common; the
 * constructor only stores both.
 */
package logging.common;

import logs.ComponentLogger;
import logs.LoggerFactory;

import events.EventSource;

public final class CommonTracker {

    private final EventSource eventSource;
    private final ComponentLogger logger;

    public CommonTracker(EventSource eventSource) {
        this.logger = LoggerFactory.create("common");
        this.eventSource = eventSource;
    }

}
