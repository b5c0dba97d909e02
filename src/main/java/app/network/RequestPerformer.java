/*
 * Runs a Performer and returns its result as a plain Object.
 */
package app.network;

import com.quickblox.core.server.Performer;

public interface RequestPerformer {
    Object perform(Performer performer);
}
