/*
 * Wraps a Smack StanzaError in a final field so it can be passed to listeners.
 */
package error;

import org.jivesoftware.smack.packet.StanzaError;

public class ErrorInfo {
    private final StanzaError error;

    public ErrorInfo(StanzaError error) {
        this.error = error;
    }

    public StanzaError getError() {
        return error;
    }
}
