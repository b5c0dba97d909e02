/*
 * Enum of dialog lifecycle events, each carrying a lowercase string key returned by getKey.
 */
package app.ui;

import org.jetbrains.annotations.NotNull;

public enum DialogEvent {

    DISPLAY("display"),
    DISMISS("dismiss");

    @NotNull
    public final String getKey() {
        return key;
    }

    private DialogEvent(String key) {
        this.key = key;
    }

    @NotNull
    private final String key;
}
